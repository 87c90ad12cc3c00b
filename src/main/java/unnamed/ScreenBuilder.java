/*
 * Builds the game's text-entry forms and acts on the commands pressed on them. showScreen(id)
 * stores the id in screenType and calls one builder. That builder replaces the static currentForm
 * and refills the shared text-field, choice and command members, and showScreen then registers
 * this object as listener and displays the form. commandAction later reads those same members: it
 * matches the pressed command by identity against the ones just built and branches on screenType
 * to validate input, report problems through showError, send "S:"-prefixed request strings or
 * packets through GameMain.session, and move the midlet to another state. Because every builder
 * overwrites the shared members, only the inputs of the most recently shown form can be read.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * One instance both builds the forms and listens to them. Its fields hold the widgets of the form
 * currently shown, so a command handler must run before the next showScreen call replaces them.
 */
public class ScreenBuilder implements DefaultSpecs, UiStrings, CommandListener {

    /**
     * Owning game object: forms read its request, fields, options and limits, and handlers call
     * its state methods (changeState, resetState, queueRequest) and show it again when a form
     * closes.
     */
    GameMain midlet;
    /**
     * The five text fields are reused by every form, and what each holds depends on screenType.
     * For example, on screen 26 quaternaryField carries the first value sent, while on screen 2 it
     * must match tertiaryField and differ from secondaryField.
     */
    TextBox primaryField;
    TextBox secondaryField;
    TextBox tertiaryField;
    TextBox quaternaryField;
    TextBox quinaryField;
    /**
     * Choice groups, also reused. choiceA is the main selector of most forms, choiceB holds the
     * account type on login or the currency on screen 39, and choiceC to choiceE exist only on the
     * search form.
     */
    ChoiceGroup choiceA;
    ChoiceGroup choiceB;
    ChoiceGroup choiceC;
    ChoiceGroup choiceD;
    ChoiceGroup choiceE;
    /**
     * Id of the form last passed to showScreen; both switches in commandAction branch on it, so a
     * builder shared by several ids (15/37, 16/36, 40/41/42/44) still gets id-specific handling.
     */
    public byte screenType;
    /**
     * Commands are created anew by each builder, so the identity checks in commandAction only
     * match commands of the form built last; commands a form never created keep whatever object an
     * earlier form left.
     */
    public Command confirmCommand;
    public Command backCommand;
    public Command secondCommand;
    public Command thirdCommand;
    public Command fourthCommand;
    /**
     * Static so it outlives the builder calls; commandAction compares the event source with it and
     * drops events from any other displayable.
     */
    public static Form currentForm;
    /**
     * Substrings that are refused anywhere inside account names (screen 0) and nicknames (screens
     * 3 and 5). They are matched with indexOf, so a single occurrence, a space included, rejects
     * the entry.
     */
    final public static String[] forbiddenChars = {"&", "%", "|", "#", "^", "/", "\\", ":", "{", "}", " "};

    /**
     * Only keeps the midlet; no form exists until showScreen is called.
     */
    public ScreenBuilder(GameMain midlet) {
        this.midlet = midlet;
    }

    // 24
    private void buildCancelTradePasswordScreen() {
        // Screen 24: one field plus two text lines. On confirm the handler requires at least 6
        // characters and sends them after "S:14822&2&".
        currentForm = new Form(transactionCancelLabels[0]);
        this.primaryField = new TextBox(transactionCancelLabels[1], "", 6, 32);
        currentForm.append(this.primaryField);
        currentForm.append(transactionCancelLabels[2]);
        currentForm.append(transactionCancelLabels[3]);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 25
    private void buildChangeTradePasswordScreen() {
        // Screen 25: the entry and its repeat must both reach 6 characters and be equal; the
        // request also carries GameMain.pendingCode, which screen 23 sets, so 23 has to be
        // confirmed first.
        currentForm = new Form(transactionChangeLabels[0]);
        this.primaryField = new TextBox(transactionChangeLabels[1], "", 6, 32);
        currentForm.append(this.primaryField);
        this.secondaryField = new TextBox(transactionChangeLabels[2], "", 6, 32);
        currentForm.append(this.secondaryField);
        currentForm.append(transactionChangeLabels[3]);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    /**
     * Screen 23: on confirm the text, at least 6 characters long, is parsed into
     * GameMain.pendingCode and screen 25 opens at once, chaining the two forms.
     */
    private void buildVerifyScreen() {
        currentForm = new Form(transactionRecreateHelp[0]);
        this.primaryField = new TextBox(transactionRecreateHelp[1], "", 6, 32);
        currentForm.append(this.primaryField);
        currentForm.append(transactionRecreateHelp[2]);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    /**
     * Screen 22: two fields that must each be at least 6 characters and identical before
     * "S:14822&0&" plus the value is sent.
     */
    private void buildCreateTradePasswordScreen() {
        currentForm = new Form(transactionCreateLabels[0]);
        this.primaryField = new TextBox(transactionCreateLabels[1], "", 6, 32);
        currentForm.append(this.primaryField);
        this.secondaryField = new TextBox(transactionCreateLabels[2], "", 6, 32);
        currentForm.append(this.secondaryField);
        currentForm.append(transactionCreateLabels[3]);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    /**
     * Single-field form whose title, label, length limit and constraints come from the caller, as
     * for screens 31 and 34; the hint line is optional.
     */
    private void buildGenericForm(byte type, String title, String label, String hint, int maxLen, int constraints) {
        currentForm = new Form(title);
        this.primaryField = new TextBox(label, "", maxLen, constraints);
        currentForm.append(this.primaryField);
        // A null or empty hint adds no text line, which screen 31 relies on by passing null.
        if (hint != null && !hint.equals("")) {
            currentForm.append(hint);
        }
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 40, 41 (idx 0) and 44 (idx 1, read by none of them): a choice over the options of the recharge packet; the confirm sends the text chosen
    private void onSelectIndex(int idx) {
        // Popup of the midlet's options under the recharge title; the handlers for 40, 41 and 44
        // send the label text of the selection, while 42 uses only its index.
        currentForm = new Form(rechargeLabels[0]);
        this.choiceA = new ChoiceGroup(smsRechargeLabels[1], 3, this.midlet.options, null);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.append(this.choiceA);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    /**
     * Scans left to right and returns false at the first character outside ASCII letters and
     * digits, with underscore also accepted when allowUnderscore is set; "ab_1" passes with the
     * flag and fails without it. An empty string returns true, so callers check lengths
     * separately.
     */
    private boolean isAlphanumeric(String s, boolean allowUnderscore) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (allowUnderscore) {
                if (!(((c >= 'a') && (c <= 'z'))
                        || ((c >= 'A') && (c <= 'Z'))
                        || ((c >= '0') && (c <= '9'))
                        || (c == '_'))) {
                    return false;
                }
            } else if (!(((c >= 'a') && (c <= 'z'))
                    || ((c >= 'A') && (c <= 'Z'))
                    || ((c >= '0') && (c <= '9')))) {
                return false;
            }
        }
        return true;
    }

    // 16, 36 - Amount
    private void buildAmountForm() {
        // Screens 16 and 36: a numeric entry prefilled with "1" and a popup of hourLabels. The
        // handler sends the parsed amount together with the popup's selected index.
        currentForm = new Form(sellHelpTexts[0]);
        this.primaryField = new TextBox(sellHelpTexts[1], "1", 9, 32);
        this.choiceA = new ChoiceGroup(sellHelpTexts[2], 3, hourLabels, null);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.append(this.primaryField);
        currentForm.append(this.choiceA);
        currentForm.append(sellHelpTexts[3]);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 15, 37
    private void buildMarketSearchForm() {
        // Display order is text, A, D, B, C, E, but the handler always sends A, B, C, the text, D,
        // E, so moving an append changes only the layout and not the request.
        currentForm = new Form(searchLabels[0]);
        this.primaryField = new TextBox(searchLabels[1], "", 20, 0);
        this.choiceA = new ChoiceGroup(searchLabels[2], 3, stageLabels, null);
        this.choiceB = new ChoiceGroup(searchLabels[5], 3, equipQualityLabels, null);
        this.choiceC = new ChoiceGroup(searchLabels[6], 3, sortLabels, null);
        this.choiceD = new ChoiceGroup(searchLabels[7], 3, factionFilterLabels, null);
        this.choiceE = new ChoiceGroup(searchLabels[8], 3, equipSlotLabels, null);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.append(this.primaryField);
        currentForm.append(this.choiceA);
        currentForm.append(this.choiceD);
        currentForm.append(this.choiceB);
        currentForm.append(this.choiceC);
        currentForm.append(this.choiceE);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 2 - Four Field Form
    private void buildChangePasswordForm() {
        // Screen 2: the name field is prefilled from SaveData. The three password fields are shown
        // as secondary, quaternary, tertiary, and the handler checks them in that role: quaternary
        // must equal tertiary and differ from secondary.
        currentForm = new Form(UiStrings.changePasswordLabels[0]);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        this.primaryField = new TextBox(UiStrings.changePasswordLabels[1], SaveData.playerName, 16, 0);
        this.secondaryField = new TextBox(UiStrings.changePasswordLabels[2], "", 16, 64);
        this.quaternaryField = new TextBox(UiStrings.changePasswordLabels[3], "", 16, 64);
        this.tertiaryField = new TextBox(UiStrings.changePasswordLabels[4], "", 16, 64);
        currentForm.append(this.primaryField);
        currentForm.append(this.secondaryField);
        currentForm.append(this.quaternaryField);
        currentForm.append(this.tertiaryField);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 17 - Item Rename
    private void buildRenameForm() {
        // Screen 17: a 6-character entry that the handler sends with midlet.serverId without any
        // further check.
        currentForm = new Form("Đổi tên Linh khí:");
        this.primaryField = new TextBox("", "", 6, 0);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.append(this.primaryField);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 5 - Two Input Form
    private void buildCharacterRenameForm() {
        // Screen 5: the name and its repeat are limited to 5 characters here, and the handler
        // again requires 1 to 5 characters, equality and no forbiddenChars.
        currentForm = new Form(renameLabels[0]);
        this.primaryField = new TextBox(renameLabels[1], "", 5, 0);
        this.secondaryField = new TextBox(renameLabels[2], "", 5, 0);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.append(this.primaryField);
        currentForm.append(this.secondaryField);
        currentForm.append(renameLabels[3]);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 14
    private void buildPasswordPairForm() {
        // Screen 14, opened by screen 13's confirm. Its handler combines these two entries with
        // GameMain.fieldValues slots 0 to 2, which must already hold numeric item and quantity
        // text and the target.
        currentForm = new Form(rechargeLabels[0]);
        this.primaryField = new TextBox(rechargeLabels[1], "", 30, 0);
        this.secondaryField = new TextBox(rechargeLabels[2], "", 30, 0);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.append(this.primaryField);
        currentForm.append(this.secondaryField);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 35
    private void buildPaymentForm() {
        // Screen 35: the name is prefilled from SaveData. The handler indexes midlet.fields with
        // the popup's selected index, so fields needs at least as many entries as options.
        currentForm = new Form(rechargeLabels[0]);
        this.primaryField = new TextBox(rechargeLabels[5], SaveData.playerName, 20, 0);
        this.choiceA = new ChoiceGroup(rechargeLabels[6], 3, this.midlet.options, null);

        this.confirmCommand = new Command("Tiếp tục", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.append(this.primaryField);
        currentForm.append(this.choiceA);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 33
    private void buildSelectMenuForm() {
        // Screen 33: the popup plus the midlet's infoItem; on confirm only the selected index is
        // kept, in midlet.selectedValue.
        currentForm = new Form(smsRechargeLabels[0]);
        this.choiceA = new ChoiceGroup(smsRechargeLabels[1], 3, this.midlet.options, null);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.append(this.choiceA);
        currentForm.append(this.midlet.infoItem);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 13 - Target Selection
    private void buildTargetSelectForm() {
        // Screen 13: the entered text is stored into GameMain.fieldValues slot 2 and screen 14
        // follows; an empty entry leaves the form unchanged.
        currentForm = new Form(rechargeLabels[0]);
        this.primaryField = new TextBox("Hãy chọn đối tượng nạp thẻ:", "", 20, 0);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.append(this.primaryField);
        currentForm.append("Chi tiết");
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 18
    private void buildSendMessageForm() {
        // Screen 18: request.text is built from the player label before the field, so the preset
        // message is what the field shows; this form has a send command but no back command.
        currentForm = new Form(chatLabels[0]);
        this.midlet.request.text = chatLabels[1] + GameMain.player.label + chatLabels[2];

        // Text longer than the 100-character field is cut to its first 100 characters, e.g. a
        // 130-character preset shows characters 0 to 99.
        this.primaryField = new TextBox(chatLabels[3] + "100" + chatLabels[4],
                this.midlet.request.text.length() > 100
                ? this.midlet.request.text.substring(0, 100)
                : this.midlet.request.text, 100, 0);
        this.confirmCommand = new Command("Gửi", 4, 0);
        currentForm.append(this.primaryField);
        currentForm.addCommand(this.confirmCommand);
    }

    // 4
    private void buildChatForm() {
        // A type of zero or below is changed to 3 before anything reads it, and the handler later
        // sends with the type set here or mapped from the channel choice.
        if (this.midlet.request.type <= 0) {
            this.midlet.request.type = 3;
        }
        GameMain.editing = true;
        // Type 1 builds and shows no channel selector, and the handler then keeps type 1 instead
        // of reading choiceA.
        boolean isSpecialMode = this.midlet.request.type == 1;
        currentForm = new Form(chatLabels[0]);
        this.primaryField = new TextBox(chatLabels[3] + "100" + chatLabels[4],
                this.midlet.request.text.length() > 100
                ? this.midlet.request.text.substring(0, 100)
                : this.midlet.request.text, 100, 0);
        this.confirmCommand = new Command("Gửi", 4, 0);
        // Three extra commands: fourthCommand moves the midlet to state 61, secondCommand to state
        // 22, and thirdCommand sends "S:12210&0" and enables link mode; each saves the typed text
        // into request.text first.
        this.fourthCommand = new Command(chatLabels[5], 3, 1);
        this.secondCommand = new Command(chatLabels[6], 3, 1);
        this.thirdCommand = new Command(chatLabels[7], 3, 1);
        this.backCommand = new Command("Back", 3, 1);
        if (!isSpecialMode) {
            this.choiceA = new ChoiceGroup(chatLabels[8], 0, chatChannelNames, null);
        }
        // Preselects the channel whose ChatBox.tabFilterTypes entry equals the current type,
        // taking the first match; position i in tabFilterTypes is assumed to be entry i of
        // chatChannelNames, the same mapping the handler applies in reverse.
        for (int i = 0; i < ChatBox.tabFilterTypes.length; i++) {
            if (this.midlet.request.type == ChatBox.tabFilterTypes[i]) {
                this.choiceA.setSelected(i, true);
                break;
            }
        }
        currentForm.append(this.primaryField);
        if (!isSpecialMode) {
            currentForm.append(this.choiceA);
        }
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.fourthCommand);
        currentForm.addCommand(this.secondCommand);
        currentForm.addCommand(this.thirdCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 10
    private void buildGuildNameForm() {
        // Screen 10: the handler returns without a message unless the name is 1 to 6 characters
        // long, then calls sendGuildCreate.
        currentForm = new Form(guildNameHints[0]);
        this.primaryField = new TextBox("", "", 6, 0);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.append(this.primaryField);
        currentForm.append(guildNameHints[1]);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 11 - Detail Form
    private void buildGuildNoticeForm() {
        // Screen 11: the text may be up to 50 characters, and the handler only rejects it when
        // empty.
        currentForm = new Form(guildNameHints[2]);
        this.primaryField = new TextBox("", "", 50, 0);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.append(this.primaryField);
        currentForm.append("Chi tiết");
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 3 - Input Prompt
    private void buildNicknameForm() {
        // Screen 3: a 5-character entry; the handler stores it in midlet.pendingName, rejects it
        // if it contains any forbiddenChars, and otherwise submits it.
        currentForm = new Form(nickHints[0]);
        this.primaryField = new TextBox("", "", 5, 0);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.append(this.primaryField);
        currentForm.append(nickHints[1]);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 8 - Type-Based Form
    private void buildNameForm() {
        // The request type picks the title and label pair from inviteLabels: 0 and 4 share the
        // first pair, while 1, 2, 3 and 20 each have their own.
        switch (this.midlet.request.type) {
            case 0:
            case 4:
                currentForm = new Form(inviteLabels[0]);
                this.primaryField = new TextBox(inviteLabels[1], "", 8, 0);
                break;
            case 1:
                currentForm = new Form(inviteLabels[6]);
                this.primaryField = new TextBox(inviteLabels[7], "", 8, 0);
                break;
            case 2:
                currentForm = new Form(inviteLabels[8]);
                this.primaryField = new TextBox(inviteLabels[9], "", 8, 0);
                break;
            case 3:
                currentForm = new Form(inviteLabels[2]);
                this.primaryField = new TextBox(inviteLabels[3], "", 8, 0);
                break;
            case 20:
                currentForm = new Form(inviteLabels[4]);
                this.primaryField = new TextBox(inviteLabels[5], "", 8, 0);
                break;
        }
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.append(this.primaryField);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 1
    private void buildLoginForm() {
        // Screen 1: name and, when the remember flag is saved, password come prefilled from
        // SaveData. choiceA carries a single entry whose selection mirrors that flag.
        currentForm = new Form(loginLabels[0]);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);

        this.primaryField = new TextBox(loginLabels[1], SaveData.playerName, 16, 0);
        this.secondaryField = new TextBox(loginLabels[2],
                SaveData.rememberPassword ? SaveData.password : "", 16, 0);
        // The account-type selector exists only when GameMain.accountTypes is non-empty; the
        // handler guards its read of choiceB the same way.
        if (GameMain.accountTypes != null && GameMain.accountTypes.length > 0) {
            this.choiceB = new ChoiceGroup(loginLabels[3], 0, GameMain.accountTypes, null);
        }
        this.choiceA = new ChoiceGroup("", 2);

        currentForm.append(this.primaryField);
        currentForm.append(this.secondaryField);
        if (GameMain.accountTypes != null && GameMain.accountTypes.length > 0) {
            // A saved index beyond the list falls back to the first entry: with 3 types and a
            // saved 5, entry 0 is selected.
            this.choiceB.setSelected(SaveData.accountType < GameMain.accountTypes.length
                    ? (int) SaveData.accountType : 0, true);
            currentForm.append(this.choiceB);
        }
        this.choiceA.append(loginLabels[4], null);
        this.choiceA.setSelected(0, SaveData.rememberPassword);
        currentForm.append(this.choiceA);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 9
    private void buildMailForm() {
        // Screen 9: the three fields are restored from midlet.fields, which the confirm and
        // secondCommand handlers fill, so drafts survive a trip to another state.
        currentForm = new Form(mailLabels[0]);
        this.primaryField = new TextBox(mailLabels[2], this.midlet.fields[0], 10, 0);
        this.secondaryField = new TextBox(mailLabels[3], this.midlet.fields[1], 10, 0);
        this.tertiaryField = new TextBox(mailLabels[5], this.midlet.fields[2], 80, 0);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.secondCommand = new Command(mailLabels[9], 3, 1);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.append(this.primaryField);
        currentForm.append(this.secondaryField);
        currentForm.append(this.tertiaryField);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.secondCommand);
        currentForm.addCommand(this.backCommand);
        // Gives focus to the field named by midlet.focusIndex; values other than 0 to 2 leave the
        // default focus.
        switch (this.midlet.focusIndex) {
            case 0:
                DisplayRegistry.getDisplay(GameMain.app).setCurrentItem(this.primaryField);
                break;
            case 1:
                DisplayRegistry.getDisplay(GameMain.app).setCurrentItem(this.secondaryField);
                break;
            case 2:
                DisplayRegistry.getDisplay(GameMain.app).setCurrentItem(this.tertiaryField);
                break;
        }
    }

    // 0
    private void buildRegisterForm() {
        // Screen 0: name, password and its repeat, with the name prefilled from SaveData; the
        // handler checks forbiddenChars, 6-to-16 lengths, equality and letters-and-digits before
        // sendAccount.
        currentForm = new Form(accountRegisterLabels[0]);
        currentForm.append(accountRegisterLabels[1]);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        this.primaryField = new TextBox(accountRegisterLabels[2], SaveData.playerName, 16, 0);
        this.secondaryField = new TextBox(accountRegisterLabels[3], "", 16, 0);
        this.tertiaryField = new TextBox(accountRegisterLabels[4], "", 16, 0);
        currentForm.append(this.primaryField);
        currentForm.append(this.secondaryField);
        currentForm.append(this.tertiaryField);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 21
    private void buildSecurityAnswersForm() {
        // Screen 21: three question texts, each followed by an answer field; all must be
        // non-empty, and the third must be exactly 10 characters.
        currentForm = new Form(UiStrings.securityQuestionLabels[0]);
        currentForm.append(UiStrings.securityQuestionLabels[1]);
        this.primaryField = new TextBox(UiStrings.securityQuestionLabels[4], "", 38, 0);
        currentForm.append(this.primaryField);
        currentForm.append(UiStrings.securityQuestionLabels[2]);
        this.secondaryField = new TextBox(UiStrings.securityQuestionLabels[4], "", 38, 0);
        currentForm.append(this.secondaryField);
        currentForm.append(UiStrings.securityQuestionLabels[3]);
        this.tertiaryField = new TextBox(UiStrings.securityQuestionLabels[4], "", 38, 32);
        currentForm.append(this.tertiaryField);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 26
    private void buildFindPasswordForm() {
        // Screen 26: the same three answers plus a first field above them; the handler requires
        // all four and sends the first field followed by the three answers.
        currentForm = new Form(UiStrings.securityQuestionLabels[5]);
        this.quaternaryField = new TextBox(UiStrings.securityQuestionLabels[6], "", 38, 0);
        currentForm.append(this.quaternaryField);
        currentForm.append(UiStrings.securityQuestionLabels[7]);
        currentForm.append(UiStrings.securityQuestionLabels[1]);
        this.primaryField = new TextBox(UiStrings.securityQuestionLabels[4], "", 38, 0);
        currentForm.append(this.primaryField);
        currentForm.append(UiStrings.securityQuestionLabels[2]);
        this.secondaryField = new TextBox(UiStrings.securityQuestionLabels[4], "", 38, 0);
        currentForm.append(this.secondaryField);
        currentForm.append(UiStrings.securityQuestionLabels[3]);
        this.tertiaryField = new TextBox(UiStrings.securityQuestionLabels[4], "", 38, 32);
        currentForm.append(this.tertiaryField);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 27
    private void buildVerifyPasswordForm() {
        // Screen 27: at least 6 characters go to sendTradeUnlock, then control falls through to
        // the shared tail of the confirm branch.
        currentForm = new Form(UiStrings.transactionUnlockLabels[0]);
        this.primaryField = new TextBox(UiStrings.transactionUnlockLabels[1], "", 6, 32);
        currentForm.append(this.primaryField);
        currentForm.append(UiStrings.transactionUnlockLabels[2]);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 28
    private void buildResetPasswordForm() {
        // Screen 28: the value must be 6 to 16 characters and equal its repeat before sendAccount
        // is called.
        currentForm = new Form(UiStrings.transactionRecreateLabels[0]);
        this.primaryField = new TextBox(UiStrings.transactionRecreateLabels[1], "", 16, 0);
        this.secondaryField = new TextBox(UiStrings.transactionRecreateLabels[2], "", 16, 0);
        currentForm.append(this.primaryField);
        currentForm.append(this.secondaryField);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    // 12
    public void buildSupportForm() {
        currentForm = new Form(this.midlet.request.title);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        this.primaryField = new TextBox(supportHints[0], "", 15, 0);
        this.secondaryField = new TextBox(supportHints[1], "", 50, 0);
        currentForm.append(this.primaryField);
        currentForm.append(this.secondaryField);
        currentForm.append(supportHints[2]);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }

    /**
     * screenType is set before building, so a builder may read it, and the next command is judged
     * against the id that was actually shown.
     */
    public void showScreen(byte id) {
        this.screenType = id;
        switch (id) {
            case 0:
                buildRegisterForm();
                break;
            case 1:
                buildLoginForm();
                break;
            case 2:
                buildChangePasswordForm();
                break;
            case 3:
                buildNicknameForm();
                break;
            case 4:
                buildChatForm();
                break;
            case 5:
                buildCharacterRenameForm();
                break;
            case 8:
                buildNameForm();
                break;
            case 9:
                buildMailForm();
                break;
            case 10:
                buildGuildNameForm();
                break;
            case 11:
                buildGuildNoticeForm();
                break;
            case 12:
                buildSupportForm();
                break;
            case 13:
                buildTargetSelectForm();
                break;
            case 14:
                buildPasswordPairForm();
                break;
            case 15:
                buildMarketSearchForm();
                break;
            case 16:
            case 36:
                buildAmountForm();
                break;
            case 17:
                buildRenameForm();
                break;
            case 18:
                buildSendMessageForm();
                break;
            case 21:
                buildSecurityAnswersForm();
                break;
            case 22:
                buildCreateTradePasswordScreen();
                break;
            case 23:
                buildVerifyScreen();
                break;
            case 24:
                buildCancelTradePasswordScreen();
                break;
            case 25:
                buildChangeTradePasswordScreen();
                break;
            case 26:
                buildFindPasswordForm();
                break;
            case 27:
                buildVerifyPasswordForm();
                break;
            case 28:
                buildResetPasswordForm();
                break;
            case 31:
                buildGenericForm((byte) 0, inputErrorMessages[3], inputErrorMessages[4] + this.midlet.maxValue + inputErrorMessages[5], null, 16, 32);
                break;
            case 33:
                buildSelectMenuForm();
                break;
            case 34:
                buildGenericForm((byte) 1, exchangeCodeMessages[1], exchangeCodeMessages[2], exchangeCodeMessages[3], 20, 0);
                break;
            case 35:
                buildPaymentForm();
                break;
            case 37:
                buildMarketSearchForm();
                break;
            case 38:
                buildBountyTargetForm();
                break;
            case 39:
                buildPublishForm();
                break;
            case 40:
            case 41:
                onSelectIndex(0);
                break;
            case 42:
                onEmptyAction();
                break;
            case 44:
                onSelectIndex(1);
                break;
        }
        // Each newly built form routes its commands here; forms from earlier calls no longer match
        // currentForm.
        currentForm.setCommandListener(this);
        GameMain.show(currentForm);
    }

    @Override
    public void commandAction(Command cmd, Displayable d) {
        // Drops events from forms that have been replaced or from other displayables such as the
        // error dialog.
        if (d != currentForm) {
            return;
        }

        // Each case below either returns after handling its own navigation or breaks to the shared
        // tail, which runs GameLoader.handlePacket with the current load state and shows the
        // midlet.
        if (cmd == this.confirmCommand) {
            switch (this.screenType) {
                case 0:
                    // Registration checks, in order: no forbidden substring in the name, name 6 to
                    // 16, password 6 to 16, repeat equal, and both passwords letters and digits
                    // only. For example "ab cdef" fails at the space, and "abcdef" with "abc"
                    // fails the password length.
                    for (int i = 0; i < forbiddenChars.length; i++) {
                        if (this.primaryField.getText().indexOf(forbiddenChars[i]) != -1) {
                            showError(accountErrorMessages[1]);
                            return;
                        }
                    }
                    if (this.primaryField.getText().length() < 6 || this.primaryField.getText().length() > 16) {
                        showError(accountErrorMessages[2]);
                        return;
                    } else if (this.secondaryField.getText().length() < 6 || this.secondaryField.getText().length() > 16) {
                        showError(accountErrorMessages[3]);
                        return;
                    } else if (!this.secondaryField.getText().equals(this.tertiaryField.getText())) {
                        showError(accountErrorMessages[4]);
                        return;
                    } else if (!isAlphanumeric(this.secondaryField.getText(), false) || !isAlphanumeric(this.tertiaryField.getText(), false)) {
                        showError(accountErrorMessages[5]);
                        return;
                    }
                    GameMain.session.sendAccount();
                    break;
                case 1:
                    // The password must be letters and digits, and both entries at least 2
                    // characters; shorter entries leave the form without any message. The values
                    // are written to SaveData before handlePacket so the load can use them.
                    if (!isAlphanumeric(this.secondaryField.getText(), false)) {
                        showError(accountErrorMessages[5]);
                        return;
                    } else if (this.primaryField.getText().length() >= 2 && this.secondaryField.getText().length() >= 2) {
                        GameMain.show(this.midlet);
                        GameMain.loginPending = true;
                        SaveData.playerName = this.primaryField.getText();
                        SaveData.password = this.secondaryField.getText();
                        if (GameMain.accountTypes != null && GameMain.accountTypes.length > 0) {
                            SaveData.accountType = (byte) this.choiceB.getSelectedIndex();
                        }
                        SaveData.rememberPassword = this.choiceA.isSelected(0);
                        GameLoader.handlePacket(true, (byte) 3, true, true, null);
                    } else {
                        return;
                    }
                    return;
                case 2:
                    // Lengths 6 to 16 for the three password fields, new value equal to its
                    // repeat, new value different from the old one, letters and digits only, and a
                    // name of letters, digits and underscore.
                    if (this.secondaryField.getText().length() < 6 || this.tertiaryField.getText().length() < 6 || this.quaternaryField.getText().length() < 6) {
                        showError(accountErrorMessages[3]);
                        return;
                    } else if (this.quaternaryField.getText().length() > 16 || this.secondaryField.getText().length() > 16 || this.tertiaryField.getText().length() > 16) {
                        showError(accountErrorMessages[3]);
                        return;
                    } else if (!this.quaternaryField.getText().equals(this.tertiaryField.getText())) {
                        showError(accountErrorMessages[4]);
                        return;
                    } else if (this.quaternaryField.getText().equals(this.secondaryField.getText())) {
                        showError(accountErrorMessages[6]);
                        return;
                    } else if (!isAlphanumeric(this.secondaryField.getText(), false) || !isAlphanumeric(this.tertiaryField.getText(), false) || !isAlphanumeric(this.quaternaryField.getText(), false)) {
                        showError(accountErrorMessages[5]);
                        return;
                    } else if (!isAlphanumeric(this.primaryField.getText(), true)) {
                        showError(accountErrorMessages[7]);
                        return;
                    }
                    GameMain.session.submitPasswordChange();
                    break;
                case 3:
                    // pendingName is assigned before the check, so a rejected name still stays
                    // there.
                    this.midlet.pendingName = this.primaryField.getText();
                    for (int i = 0; i < forbiddenChars.length; i++) {
                        if (this.midlet.pendingName.indexOf(forbiddenChars[i]) != -1) {
                            showError(nickErrorMessages[0]);
                            return;
                        }
                    }
                    GameMain.session.submitPendingName();
                    // A failing load is only printed; the midlet is still shown afterwards.
                    try {
                        GameLoader.handlePacket(false, (byte) (-1), false, true, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GameMain.show(this.midlet);
                    return;
                case 4:
                    // An empty message is refused. Outside type 1, the selected channel index is
                    // turned back into a type, e.g. selection 2 sends ChatBox.tabFilterTypes[2].
                    if (this.primaryField.getText().length() == 0) {
                        showError(chatLabels[9]);
                        return;
                    } else if (this.midlet.request.type != 1) {
                        int channelIndex = this.choiceA.getSelectedIndex();
                        this.midlet.request.type = ChatBox.tabFilterTypes[channelIndex];
                    }
                    this.midlet.request.text = this.primaryField.getText();
                    this.midlet.request.send();
                    this.midlet.resetState();
                    GameMain.show(this.midlet);
                    return;
                case 5:
                    // Both names must be 1 to 5 characters and equal, then free of forbidden
                    // substrings. State 4 is set before "S:12103&" plus the name is sent.
                    if (this.primaryField.getText().length() <= 0 || this.primaryField.getText().length() > 5) {
                        showError(nickErrorMessages[1]);
                        return;
                    } else if (this.secondaryField.getText().length() <= 0 || this.secondaryField.getText().length() > 5) {
                        showError(nickErrorMessages[2]);
                        return;
                    } else if (!this.primaryField.getText().equals(this.secondaryField.getText())) {
                        showError(nickErrorMessages[3]);
                        return;
                    }
                    for (int i = 0; i < forbiddenChars.length; i++) {
                        if (this.primaryField.getText().indexOf(forbiddenChars[i]) != -1) {
                            showError(nickErrorMessages[0]);
                            return;
                        }
                    }
                    this.midlet.changeState(4);
                    GameMain.session.handleGeneralRequest(GameMain.session, new StringBuffer().append("S:12103&").append(this.primaryField.getText()).toString());
                    break;
                case 6:
                    GameMain.session.sendConfirmation();
                    break;
                case 7: {
                    // The packet is built in three steps, begin, write the text, flush, so the
                    // string lands inside packet 2106.
                    ByteArrayOutputStream stream = GameMain.session.beginPacket(2106);
                    GameMain.session.writeString(stream, this.primaryField.getText());
                    GameMain.session.flushPacket(stream);
                }
                break;
                case 8:
                    // Type 4 is rewritten to 0 before the type is appended and adds "&1", so the
                    // name "Kim" sends "S:13470&0&Kim&1"; type 3 switches gameState to 21 and
                    // sends its own type.
                    if (this.primaryField.getText().length() == 0) {
                        showError("Hãy điền tên đối tượng muốn tìm kiếm!");
                        return;
                    }
                    GameMain.searchFor(this.primaryField.getText());
                    String suffix = "";
                    if (this.midlet.request.type == 4) {
                        this.midlet.request.type = 0;
                        suffix = "&1";
                        this.midlet.resetState();
                    } else if (this.midlet.request.type == 3) {
                        GameMain.gameState = 21;
                    }
                    GameMain.session.handleGeneralRequest(GameMain.session, new StringBuffer().append("S:13470&").append((int) this.midlet.request.type).append("&").append(this.primaryField.getText()).append(suffix).toString());
                    break;
                case 9:
                    // Sends nothing: it keeps the draft, splits the body into lines with width
                    // Hud.iconBaseY, and moves to game state 36.
                    this.midlet.fields[0] = this.primaryField.getText();
                    this.midlet.fields[1] = this.secondaryField.getText();
                    this.midlet.fields[2] = this.tertiaryField.getText();
                    this.midlet.mailLines = TextUtil.split(this.midlet.fields[2], Hud.iconBaseY);
                    GameMain.gameState = 36;
                    GameMain.show(this.midlet);
                    return;
                case 10:
                    // Names outside 1 to 6 characters are ignored without a message.
                    if (this.primaryField.getText().length() < 1 || this.primaryField.getText().length() > 6) {
                        return;
                    }
                    GameMain.session.sendGuildCreate(this.primaryField.getText());
                    break;
                case 11:
                    if (this.primaryField.getText().length() == 0) {
                        showError("Hãy điền nội dung công cáo!");
                        return;
                    }
                    GameMain.session.sendGuildNotice(this.primaryField.getText());
                    break;
                case 12:
                    // The name field is required, while the second field may be empty and is sent
                    // as an empty segment.
                    if (this.primaryField.getText().length() >= 1) {
                        this.midlet.resetState();
                        GameMain.session.handleGeneralRequest(GameMain.session, new StringBuffer().append("S:19004&1&").append(this.midlet.request.title).append("&").append(this.primaryField.getText()).append("&").append(this.secondaryField.getText()).toString());
                    } else {
                        return;
                    }
                    break;
                case 13:
                    // Screen 13's value goes into fieldValues slot 2 and the flow continues on
                    // screen 14 without touching the network.
                    if (this.primaryField.getText().length() >= 1) {
                        GameMain.fieldValues.setElementAt(this.primaryField.getText(), 2);
                        showScreen((byte) 14);
                    }
                    return;
                case 14:
                    // The second field is required. The first falls back to it when empty: first
                    // "" and second "x" send "...&x&x&1".
                    if (this.secondaryField.getText().length() < 1) {
                        return;
                    }
                    int itemId = Integer.parseInt(GameMain.fieldValues.elementAt(0).toString());
                    int quantity = Integer.parseInt(GameMain.fieldValues.elementAt(1).toString());
                    String recipient = GameMain.fieldValues.elementAt(2).toString();
                    // In game state 24 the midlet state is reset before sending; in other states
                    // it is left as it is.
                    if (GameMain.gameState == 24) {
                        this.midlet.resetState();   // opened from the menu grid: back to the world (the recharge page stays)
                    }
                    GameMain.session.handleGeneralRequest(GameMain.session,
                            new StringBuffer().append("S:14300&3&").append(itemId).append("&").append(quantity).append("&").append(recipient).append("&").append(this.primaryField.getText().length() < 1 ? this.secondaryField.getText() : this.primaryField.getText()).append("&").append(this.secondaryField.getText()).append("&").append(1).toString());
                    GameMain.show(this.midlet);
                    return;
                case 15:
                case 37: {
                    // Screen 37 sends 1 and screen 15 sends 0 as the last segment. Empty search
                    // text is sent as "0", e.g. "S:13350&0&1&0&2&0&0&3&0".
                    boolean isPublic = this.screenType != 15;
                    GameMain.session.handleGeneralRequest(GameMain.session,
                            new StringBuffer().append("S:13350&0&").append(this.choiceA.getSelectedIndex()).append("&").append(this.choiceB.getSelectedIndex()).append("&").append(this.choiceC.getSelectedIndex()).append("&").append(this.primaryField.getText() == null || this.primaryField.getText().equals("") ? "0" : this.primaryField.getText()).append("&").append(this.choiceD.getSelectedIndex()).append("&").append(this.choiceE.getSelectedIndex()).append("&").append(isPublic ? 1 : 0).toString());
                }
                break;
                case 36:
                case 16: {
                    // The "0" default only keeps parseInt from failing: an empty entry parses to 0
                    // but is then refused by the length check, while "12a" fails to parse and
                    // shows priceErrorMessages[1]. Screen 36 marks the request with 1, screen 16
                    // with 0.
                    String amountText = this.primaryField.getText().equals("") || this.primaryField.getText() == null
                            ? "0" : this.primaryField.getText();
                    int amount;
                    try {
                        amount = Integer.parseInt(amountText);
                    } catch (Exception e) {
                        showError(priceErrorMessages[1]);
                        return;
                    }
                    if (this.primaryField.getText().length() < 1) {
                        showError(priceErrorMessages[2]);
                        return;
                    }
                    boolean isPublic = this.screenType != 16;
                    GameMain.session.handleGeneralRequest(GameMain.session,
                            new StringBuffer().append("S:13355&").append(GameMain.pendingCode).append("&").append(this.midlet.targetId).append("&").append(this.choiceA.getSelectedIndex()).append("&").append(amount).append("&").append(isPublic ? 1 : 0).toString());
                }
                break;
                case 17:
                    // The item rename goes out with midlet.serverId and the new name as entered.
                    GameMain.session.handleGeneralRequest(GameMain.session, new StringBuffer().append("S:14502&").append(this.midlet.serverId).append("&").append(this.primaryField.getText()).toString());
                    break;
                case 18:
                    // Sends the message as type 3, then falls through to the shared load-and-show
                    // tail.
                    if (this.primaryField.getText().length() == 0) {
                        showError(accountErrorMessages[0]);
                        return;
                    }
                    this.midlet.request.type = 3;
                    this.midlet.request.text = this.primaryField.getText();
                    this.midlet.request.send();
                    this.midlet.resetState();
                    GameMain.show(this.midlet);
                    break;
                case 21:
                    // All three answers are required and the third must be exactly 10 characters,
                    // e.g. 9 digits are refused. A valid form sends nothing here; it queues a
                    // message and moves to state 252.
                    if (this.primaryField.getText().length() == 0 || this.secondaryField.getText().length() == 0 || this.tertiaryField.getText().length() == 0) {
                        showError(securityErrorMessages[0]);
                        return;
                    } else if (this.tertiaryField.getText().length() != 10) {
                        showError(securityErrorMessages[1]);
                        return;
                    }
                    this.midlet.resetState();
                    GameMain.show(this.midlet);
                    this.midlet.queueRequest(securityErrorMessages[2], (byte) 2);
                    this.midlet.changeState(252);
                    return;
                case 22:
                    // Both entries must be at least 6 characters and identical before "S:14822&0&"
                    // plus the value is sent.
                    if (this.primaryField.getText().length() < 6 || this.secondaryField.getText().length() < 6) {
                        showError(tradeErrorMessages[0]);
                        return;
                    } else if (!this.primaryField.getText().equals(this.secondaryField.getText())) {
                        showError(tradeErrorMessages[1]);
                        return;
                    }
                    GameMain.show(this.midlet);
                    this.midlet.resetState();
                    GameMain.session.handleGeneralRequest(GameMain.session, new StringBuffer().append("S:14822&0&").append(this.primaryField.getText()).toString());
                    return;
                case 23:
                    // Checks only the minimum length of 6; the parsed value is carried to screen
                    // 25 in GameMain.pendingCode.
                    if (this.primaryField.getText().length() < 6) {
                        showError(tradeErrorMessages[0]);
                        return;
                    }
                    GameMain.show(this.midlet);
                    GameMain.pendingCode = Integer.parseInt(this.primaryField.getText());
                    showScreen((byte) 25);
                    return;
                case 24:
                    if (this.primaryField.getText().length() < 6) {
                        showError(tradeErrorMessages[0]);
                        return;
                    }
                    GameMain.show(this.midlet);
                    this.midlet.resetState();
                    GameMain.session.handleGeneralRequest(GameMain.session, new StringBuffer().append("S:14822&2&").append(this.primaryField.getText()).toString());
                    return;
                case 25:
                    // The new value and its repeat must both be at least 6 characters and equal,
                    // and the request ends with the pendingCode from screen 23.
                    if (this.primaryField.getText().length() < 6 || this.secondaryField.getText().length() < 6) {
                        showError(tradeErrorMessages[0]);
                        return;
                    } else if (!this.primaryField.getText().equals(this.secondaryField.getText())) {
                        showError(tradeErrorMessages[1]);
                        return;
                    }
                    GameMain.show(this.midlet);
                    this.midlet.resetState();
                    GameMain.session.handleGeneralRequest(GameMain.session, new StringBuffer().append("S:14822&1&").append(this.primaryField.getText()).append("&").append(GameMain.pendingCode).toString());
                    return;
                case 26:
                    // The first field is reported separately from the three answers, so each gets
                    // its own hint.
                    if (this.quaternaryField.getText().length() == 0) {
                        showError(passwordHints[0]);
                        return;
                    } else if (this.primaryField.getText().length() == 0 || this.secondaryField.getText().length() == 0 || this.tertiaryField.getText().length() == 0) {
                        showError(passwordHints[1]);
                        return;
                    }
                    GameMain.show(this.midlet);
                    GameMain.session.handleGeneralRequest(GameMain.session, new StringBuffer().append("S:14824&").append(this.quaternaryField.getText()).append("&").append(this.primaryField.getText()).append("&").append(this.secondaryField.getText()).append("&").append(this.tertiaryField.getText()).toString());
                    return;
                case 27:
                    if (this.primaryField.getText().length() < 6) {
                        showError(tradeErrorMessages[0]);
                        return;
                    }
                    GameMain.show(this.midlet);
                    this.midlet.resetState();
                    GameMain.session.sendTradeUnlock(this.primaryField.getText());
                    break;
                case 28:
                    // The same 6-to-16 length rule and repeat check as registration, without the
                    // character check.
                    if (this.primaryField.getText().length() < 6 || this.primaryField.getText().length() > 16) {
                        showError(accountErrorMessages[3]);
                        return;
                    } else if (!this.primaryField.getText().equals(this.secondaryField.getText())) {
                        showError(accountErrorMessages[4]);
                        return;
                    }
                    GameMain.session.sendAccount();
                    break;
                case 31: {
                    // With maxValue 50, "70" is refused, "-3" becomes 0 and "20" becomes 20;
                    // non-numbers show the text inside the error message. The result goes to
                    // midlet.selectedValue and the default state returns.
                    int value;
                    try {
                        value = Integer.parseInt(this.primaryField.getText());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showError(inputErrorMessages[0] + this.primaryField.getText() + inputErrorMessages[1]);
                        return;
                    }
                    if (value > this.midlet.maxValue) {
                        showError(inputErrorMessages[2] + this.midlet.maxValue);
                        return;
                    }
                    this.midlet.selectedValue = value >= 0 ? value : 0;
                    GameMain.show(this.midlet);
                    GameMain.gameState = GameMain.defaultState;
                    return;
                }
                case 33:
                    // Only the selected index is kept; a message is queued and state 161 continues
                    // the flow.
                    this.midlet.selectedValue = this.choiceA.getSelectedIndex();
                    this.midlet.queueRequest(smsRechargeLabels[2], (byte) 2);
                    this.midlet.changeState(161);
                    GameMain.show(this.midlet);
                    return;
                case 34:
                    // Entries shorter than 7 characters are refused before "S:16012&" plus the
                    // entry is sent.
                    if (this.primaryField.getText().length() < 7) {
                        showError(exchangeCodeMessages[0]);
                        return;
                    }
                    GameMain.session.handleGeneralRequest(GameMain.session, new StringBuffer().append("S:16012&").append(this.primaryField.getText()).toString());
                    GameMain.show(this.midlet);
                    this.midlet.resetState();
                    return;
                case 35:
                    // An empty name is ignored without a message. The option chosen selects a
                    // midlet.fields entry that the session parses with parseAddress, and the
                    // session is reset before the request carrying GameMain.tag3 is sent.
                    if (this.primaryField.getText().length() < 1) {
                        return;
                    }
                    String selectedOption = this.midlet.fields[this.choiceA.getSelectedIndex()];
                    GameMain.session.parseAddress(selectedOption);
                    GameMain.session.reset();
                    GameMain.menuOpen = true;
                    this.midlet.changeState(1);
                    GameMain.show(this.midlet);
                    GameMain.session.handleGeneralRequest(GameMain.session, new StringBuffer().append("S:14300&0&0&0&0&0&0&0&").append(this.primaryField.getText()).append("&").append(GameMain.tag3).toString());
                    return;
                case 38:
                    // The entry is stored in GameMain.instance.serverId, then form 39 opens and
                    // shows it in its heading.
                    String serverName = this.primaryField.getText();
                    if (serverName == null || serverName.length() < 1) {
                        showError(bountyMessages[5]);
                        return;
                    }
                    GameMain.instance.serverId = this.primaryField.getText();
                    GameMain.show(this.midlet);
                    this.midlet.resetState();
                    GameMain.instance.openForm((byte) 39);
                    return;
                case 39:
                    int bountyRate;
                    int bountyTimeSecs;
                    // Both values must be integers, the rate from 1 to 100 and the time above 0,
                    // e.g. rate "150" shows bountyMessages[3]. The choiceB index is sent between
                    // them.
                    try {
                        bountyRate = Integer.parseInt(this.primaryField.getText());
                        bountyTimeSecs = Integer.parseInt(this.secondaryField.getText());
                    } catch (NumberFormatException e) {
                        showError(bountyMessages[4]);
                        return;
                    }
                    if (bountyRate <= 0 || bountyRate > 100) {
                        showError(bountyMessages[3]);
                        return;
                    } else if (bountyTimeSecs <= 0) {
                        showError(bountyMessages[4]);
                        return;
                    }
                    GameMain.show(this.midlet);
                    this.midlet.resetState();
                    GameMain.session.handleGeneralRequest(GameMain.session, new StringBuffer().append("S:12709&0&1&").append(GameMain.instance.serverId).append("&").append(bountyRate).append("&").append(this.choiceB.getSelectedIndex()).append("&").append(bountyTimeSecs).toString());
                    return;
                case 40:
                case 41:
                    this.midlet.resetState();
                    GameMain.show(this.midlet);
                    // Screen 41 sends "S:14313&1&" plus the chosen label (41 minus 40 gives 1),
                    // and screen 40 sends "S:14315&" plus the label.
                    if (this.screenType == 41) {
                        GameMain.session.handleGeneralRequest(GameMain.session, new StringBuffer().append("S:14313&").append(this.screenType - 40).append("&").append(this.choiceA.getText(this.choiceA.getSelectedIndex())).toString());
                    } else {
                        GameMain.session.handleGeneralRequest(GameMain.session, new StringBuffer().append("S:14315&").append(this.choiceA.getText(this.choiceA.getSelectedIndex())).toString());
                    }
                    return;
                case 42:
                    this.midlet.resetState();
                    GameMain.show(this.midlet);
                    // Selection k sends fieldValues element 2k+1, e.g. selection 2 sends element
                    // 5, so values sit at odd positions after their labels. selectedSlot is
                    // cleared after use.
                    GameMain.session.handleGeneralRequest(GameMain.session, new StringBuffer().append("S:14313&0&").append(GameMain.instance.selectedSlot).append("&").append(GameMain.fieldValues.elementAt((this.choiceA.getSelectedIndex() << 1) + 1)).toString());
                    GameMain.instance.selectedSlot = 0;
                    return;
                case 44:
                    this.midlet.resetState();
                    GameMain.show(this.midlet);
                    GameMain.session.handleGeneralRequest(GameMain.session, new StringBuffer().append("S:14316&").append(this.choiceA.getText(this.choiceA.getSelectedIndex())).toString());
                    return;
            }
            // Shared tail for the cases that break: a load failure is printed, and the midlet is
            // shown in either case.
            try {
                GameLoader.handlePacket(false, GameLoader.loadState, true, false, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            GameMain.show(this.midlet);

        } else if (cmd == this.backCommand) {
            // Going back clears GameMain.busy first. Each case chooses the state to return to, and
            // all except 39 then show the midlet.
            GameMain.busy = false;
            switch (this.screenType) {
                case 0:
                    this.midlet.changeState(1);
                    break;
                case 3:
                    this.midlet.changeState(8);
                    break;
                case 4:
                    GameMain.chatLinks.removeAllElements();
                    this.midlet.resetState();
                    break;
                case 5:
                    this.midlet.changeState(4);
                    break;
                case 8:
                    this.midlet.changeState(4);
                    // For type 4, resetState follows changeState(4) and "S:12911" is sent.
                    if (this.midlet.request.type == 4) {
                        this.midlet.resetState();
                        GameMain.session.handleGeneralRequest(GameMain.session, "S:12911");
                    }
                    break;
                case 9:
                    GameMain.gameState = 36;
                    break;
                case 10:
                case 15:
                case 21:
                case 27:
                case 37:
                case 40:
                case 41:
                case 42:
                case 44:
                    this.midlet.resetState();
                    break;
                case 31:
                    this.midlet.changeState(GameMain.defaultState);
                    break;
                // Going back from screen 39 reopens form 38, which still shows the stored
                // serverId.
                case 39:
                    GameMain.show(this.midlet);
                    this.midlet.resetState();
                    GameMain.instance.openForm((byte) 38);
                    return;
                // Other screens clear GameLoader.ready and GameMain.menuOpen.
                default:
                    GameLoader.ready = false;
                    GameMain.menuOpen = false;
                    break;
            }
            GameMain.show(this.midlet);

        } else if (cmd == this.fourthCommand) {
            // The chat text is kept in request.text so state 61 can use it.
            this.midlet.request.text = this.primaryField.getText();
            this.midlet.changeState(61);
            GameMain.show(this.midlet);

        } else if (cmd == this.secondCommand) {
            // The mail form saves all three fields into midlet.fields, so buildMailForm restores
            // them on return. Other forms keep the text in request.text and set GameMain.altInput.
            if (this.screenType == 9) {
                this.midlet.fields[2] = this.tertiaryField.getText();
                this.midlet.fields[0] = this.primaryField.getText();
                this.midlet.fields[1] = this.secondaryField.getText();
            } else {
                this.midlet.request.text = this.primaryField.getText();
            }
            GameMain.altInput = this.screenType != 9;
            this.midlet.changeState(22);
            GameMain.show(this.midlet);

        } else if (cmd == this.thirdCommand) {
            // Form 38 sends "S:12202&6". Otherwise "S:12210&0" is sent, link mode is set and the
            // text is kept; either way a load is run and the midlet is shown.
            if (this.screenType == 38) {
                GameMain.session.handleGeneralRequest(GameMain.session, "S:12202&6");
            } else {
                GameMain.session.handleGeneralRequest(GameMain.session, "S:12210&0");
                GameMain.linkMode = true;
                this.midlet.request.text = this.primaryField.getText();
            }
            try {
                GameLoader.handlePacket(false, (byte) (-1), false, true, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            GameMain.show(this.midlet);
        }
    }

    public void showError(String msg) {
        // The dialog has a 3000 timeout and becomes the current display; screenType and the form's
        // contents are left unchanged for another confirm.
        MessageDialog errorDialog = new MessageDialog("Lỗi", msg, null, Option.FIFTH);
        errorDialog.setTimeout(3000);
        DisplayRegistry.getDisplay(GameMain.app).setCurrent(errorDialog);
    }

    // 42: the same choice; the confirm sends the value paired with the label chosen (GameMain.fieldValues)
    private void onEmptyAction() {
        this.onSelectIndex(0);
    }

    /**
     * Screen 38: prefilled with GameMain.instance.serverId, so coming back from 39 shows the
     * earlier entry. thirdCommand offers the "S:12202&6" request, and the back command has
     * priority 2.
     */
    public void buildBountyTargetForm() {
        currentForm = new Form(bountyMessages[0]);
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.thirdCommand = new Command(bountyMessages[2], 3, 1);
        this.backCommand = new Command("Back", 3, 2);
        this.primaryField = new TextBox(bountyMessages[1], GameMain.instance.serverId, 15, 0);
        currentForm.append(this.primaryField);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.thirdCommand);
        currentForm.addCommand(this.backCommand);
    }

    /**
     * Screen 39: the heading joins killRewardLabels[0] with the stored serverId. The rate field is
     * limited to 3 characters, and choiceB holds currencyLabels, whose index is sent between rate
     * and time.
     */
    public void buildPublishForm() {
        currentForm = new Form(bountyMessages[0]);
        this.confirmCommand = new Command("Công bố", 4, 0);
        this.backCommand = new Command("Back", 3, 1);
        this.primaryField = new TextBox(killRewardLabels[1], "", 3, 32);
        this.choiceB = new ChoiceGroup(killRewardLabels[2], 3, currencyLabels, null);
        this.secondaryField = new TextBox(killRewardLabels[3], "", 15, 32);
        currentForm.append(killRewardLabels[0] + GameMain.instance.serverId);
        currentForm.append(this.primaryField);
        currentForm.append(this.choiceB);
        currentForm.append(this.secondaryField);
        currentForm.addCommand(this.confirmCommand);
        currentForm.addCommand(this.backCommand);
    }
}
