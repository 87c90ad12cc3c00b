/*
 * Holds the client's Vietnamese interface text as constant arrays grouped by screen: login and
 * registration, settings, mail, trade, chat, equipment crafting, auto-play options and help pages.
 * Nothing inside an array names its entries, so each array is positional and the order of its
 * entries is part of what it means. Several groups line up entry for entry, such as the settings
 * label, choice and description tables or the auto-play label, option and help tables, and must be
 * edited together. Many entries are fragments or carry leading spaces, trailing spaces, brackets
 * or "|nn" markers that are stored text, so spacing and punctuation are significant. A few members
 * are built when the interface is initialized rather than written as literals, including three
 * that call Hud.formatTag.
 */
package unnamed;

/**
 * Declared as an interface holding only fields, so every member is implicitly public, static and
 * final, and any class that implements UiStrings can use the names without qualification. The
 * array references are final, but their elements are ordinary slots, so assigning one changes it
 * for every reader in the process.
 */
public interface UiStrings {

    /**
     * Three ascending tiers, from beginner at index 0 to advanced at index 2.
     */
    public static final String rankLevels[] = {
        "Sơ cấp",
        "Trung cấp",
        "Cao cấp"
    };

    /**
     * Labels for counts of 1, 10 and 30. Entries 1 and 2 end with a space that entry 0 lacks; that
     * space is part of the value, so text measurement and equals comparisons both see it.
     */
    public static final String countLabels[] = {
        "1 lần",
        "10 lần ",
        "30 lần "
    };

    /**
     * Seven entries. Index 0 means all stages, and index k from 1 to 6 names the stage at level
     * 10·k; for example, index 3 reads level 30. The leading spaces on indexes 2 to 6 are stored
     * text, not formatting added elsewhere.
     */
    public static final String stageLabels[] = {
        "Toàn bộ",
        "Giai đoạn cấp 10 ",
        " Giai đoạn cấp 20",
        " Giai đoạn cấp 30",
        " Giai đoạn cấp 40",
        " Giai đoạn cấp 50",
        " Giai đoạn cấp 60"
    };

    /**
     * Eight entries ending with the exit item at index 7. Inserting an item anywhere shifts the
     * index of every entry after it, exit included.
     */
    public static final String quickMenuItems[] = {
        "Vào nhanh",
        "Đăng nhập",
        "Đăng kí",
        "Nạp thẻ",
        " Hỗ trợ",
        "Cài đặt",
        "Tìm mật khẩu",
        "Thoát"
    };

    public static final String loginMenuItems[] = {
        "Người dùng đăng nhập",
        "Người dùng đăng kí",
        "Bảo mật",
        "Đổi mật khẩu",
        "Thiết lập mạng",
        "Cài đặt"
    };

    /**
     * Entry 0 is the dialog title. Entries 1 and 2 end in a full-width colon (：) rather than the
     * ASCII colon that loginLabels uses, so any exact-text match must use the same character.
     */
    public static final String loginDialogLabels[] = {
        "VấnKiếmOL đăng nhập",
        "Tài khoản：",
        "Mật khẩu：",
        " Ghi nhớ mật khẩu"
    };

    /**
     * The amount of leading space differs from caption to caption and is part of each value, so
     * trimming an entry changes what is drawn.
     */
    public static final String registerFormLabels[] = {
        " Người dùng đăng nhập ",
        "    Tài khoản：",
        "    Mật khẩu：",
        "Xác nhận mật khẩu：",
        "    Người giới thiệu："
    };

    public static final String changePasswordLabels[] = {
        "Đổi mật khẩu",
        "        Tài khoản：",
        "        Mật khẩu cũ：",
        "        Mật khẩu mới：",
        "Xác nhận mật khẩu mới："
    };

    public static final String networkSettingLabels[] = {
        "Thiết lập mạng",
        "Phương thức liên kết：",
        "Thiết lập game"
    };

    public static final String settingsLabels[] = {
        "Phương thức liên kết",
        "Đang tải từ sv",
        "Hiệu ứng trong suốt",
        "Màn hình cảm ứng",
        "Thiết lập lưu lượng"
    };

    /**
     * Rows have different lengths (4, 2, 2 and 3). A selection index that is valid for one row can
     * be out of range for another, and reading past a row's length throws
     * ArrayIndexOutOfBoundsException. Row 0 lists auto-detect, direct and two proxies; rows 1 and
     * 2 are on/off; row 3 is high/medium/low.
     */
    public static final String serverOptionTable[][] = {
        {"Nhận tự động", "Kết nối trực tiếp", "Đại lí 1", "Đại lí 2"},
        {"Mở", "Đóng"},
        {"Mở", "Đóng"},
        {"Cao", "Trung", "Thấp"}
    };

    /**
     * Entries 1 and 2 prompt for the new name and then for the same name again. Entry 3 states the
     * 1–5 character rule that nickHints[1] also states.
     */
    public static final String renameLabels[] = {
        "Đổi tên nhân vật:",
        " Đổi tên nhân vật mới:",
        "Nhập lại tên nhân vật mới:",
        "Tên nhân vật có thể nhập bằng số, tiếng anh, tiếng trung, kí tự, độ dài từ 1-5 kí tự. Xin hãy nhập đúng tên nhân vật mới mà bạn muốn thay đổi."
    };

    /**
     * Holds the form captions (0–3), a notice that the entered amount must match the card's value
     * (4), account and server prompts (5, 6), and a final confirmation that repeats the amount
     * check (7).
     */
    public static final String rechargeLabels[] = {
        "Nạp xu:",
        "Nhập seri:",
        "Nhập mã thẻ:",
        "Nhập số tiền muốn nạp thẻ:",
        "Chú ý：Hãy xác nhận số tiền ghi trên thẻ và số tiền bạn nhập trùng nhau, nếu không nạp thẻ sẽ thất bại, cảm ơn sự ủng hộ của bạn cho <Vấn Kiếm> trong suốt thơi gian qua！",
        "Hãy điền tài khoản bạn muốn nạp thẻ:",
        "Hãy chọn server ",
        "Bạn có chắc chắc số tiền trên thẻ và số điền bạn điền khớp nhau không? "
    };

    public static final String smsRechargeLabels[] = {
        "Nap thẻ qua tin nhắn:",
        "Số tiền nạp",
        "Bạn chắc chắn muốn nạp thẻ qua tin nhắn không?"
    };

    /**
     * Direct connection sits at index 1 both here and in serverOptionTable[0]. Proxy, however, is
     * index 0 here and indexes 2 and 3 there, so an index cannot be carried unchanged from one
     * array to the other.
     */
    public static final String connectionModes[] = {
        "Đại lí",
        "Kết nối trực tiếp"
    };

    /**
     * Ten entries. Entry 6 begins with two spaces and introduces attachments; entries 7 and 8 name
     * the two attachment kinds, money and item.
     */
    public static final String mailLabels[] = {
        "Viết thư",
        "Nhận thư",
        "Chủ đề",
        "Người nhận",
        "Người gửi",
        "Nội dung",
        "  Đính kèm:",
        "Ngân lượng",
        "Vật phẩm",
        "Thêm biểu tượng"
    };

    public static final String mailActionLabels[] = {
        "Chỉnh lí",
        "Người nhận thư ",
        "Nhập số tiền",
        "Nhập vật phẩm",
        "Lấy vật phẩm",
        "Gửi"
    };

    /**
     * Seven actions. The view, delete, previous and next actions sit at indexes 0, 3, 4 and 5.
     */
    public static final String mailMenuLabels[] = {
        "Xem đính kèm",
        "Nhận tiền",
        "Nhận vật phẩm",
        "Xóa",
        "Thư trước",
        "Thư sau",
        "Trả lời"
    };

    /**
     * Repeats indexes 0, 3, 4 and 5 of mailMenuLabels in that order, with leading spaces on the
     * last two. An index into this shorter menu therefore has to be mapped before use in the full
     * one; for example, short index 1 is full index 3.
     */
    public static final String mailMenuShortLabels[] = {
        "Xem đính kèm",
        "Xóa",
        " Thư trước",
        " Thư sau"
    };

    /**
     * Three price-validation messages: price missing, even numbers only, and starting price must
     * exceed 1.
     */
    public static final String priceErrorMessages[] = {
        "Bắt buộc phải điền giá bán！",
        "Chỉ chấp nhận số chẵn！",
        "Giá khởi điểm bắt buộc phải lớn hơn 1"
    };

    /**
     * Entries 0 and 1 are the two halves of an invalid-input notice. Entries 2 and 4 each need a
     * number followed by entry 5. Joined with a limit of 8 and no extra spacing, entry 2 gives
     * "...không được quá8kí tự", so any space must come from the caller.
     */
    public static final String inputErrorMessages[] = {
        "Kí tự nhập",
        "không hợp lệ",
        "Chữ số nhập không được quá",
        "Hãy điến số lượng muốn mua:",
        "Hãy điền nhỏ hơn ",
        "kí tự"
    };

    /**
     * Entry 0 says more than 7 characters, while entry 3 says 7 to 20 characters and states that
     * case matters. These texts only describe the rule; nothing here checks a code.
     */
    public static final String exchangeCodeMessages[] = {
        "Điền mã chuyển đổi phải nhiều hơn 7 kí tự ",
        "Mã chuyển đổi",
        "Hãy điền mã chuyển đổi ",
        "Mã chuyển đổi có thể dài từ 7-20 kí tự số hoặc do các chữ cái tiếng anh từ A-Z cấu thành（có phân biệt chữ hoa và chữ thường）；Mã lễ bao có thể nhận được từ các hoạt động offline, chi tiết xin xem thêm ở diễn đàn."
    };

    /**
     * Phone keypad order. Indexes 0 to 8 hold the digits 1 to 9, so index i holds i+1. Index 9
     * holds 0, and indexes 10 and 11 hold * and #.
     */
    public static final String keypadKeys[] = {
        "1",
        "2",
        "3",
        "4",
        "5",
        "6",
        "7",
        "8",
        "9",
        "0",
        "*",
        "#"
    };

    /**
     * Enter game, delete character and unstick, in that order. deleteCharacterMessages[0..2]
     * explains the same three actions at the same indexes.
     */
    public static final String gameMenuLabels[] = {
        "Vào game",
        "Xóa nhân vật",
        "Thoát lag"
    };

    public static final String restoreLabels[] = {
        "Hồi phục nhân vật"
    };

    /**
     * Three factions. factionDescriptions uses the same row order, and factionFilterLabels lists
     * them one index later because index 0 there means no limit; for example, the second faction
     * is index 1 here and index 2 in the filter.
     */
    public static final String factionNames[] = {
        "Thiên Vương",
        "Tiêu Dao",
        "Ngũ Độc"
    };

    /**
     * Each row holds three strings for one faction, in the order motto, weapon and trait. Row r
     * describes factionNames[r].
     */
    public static final String factionDescriptions[][] = {
        {"Tiên huyết lôi đình, sức mạnh vô song", "Vũ khí:Thiền trì cận chiến", "Đặc điểm: Khí lực, dũng cảm, kiên cường hơn người thường."},
        {"Kiếm Dẫn Du Long, bát phương câu diệt", "Vũ khí: Thiền trì cận chiến", " Đặc điểm: kĩ năng sát thương mạnh mẽ quét sạch mọi chướng ngại trước mắt."},
        {"Qủi âm mê tung, sức sát thương khủng khiếp ", "Vũ khí:Song trì cận chiến ", "Đặc điểm:Sức bạo phát khuất phục kẻ địch trong nháy mắt."}
    };

    /**
     * Four messages about an invalid name, a wrong name, two entries that do not match, and
     * entering the correct name.
     */
    public static final String nickErrorMessages[] = {
        "Hãy điền nick nhân vật còn hiệu lực.",
        "Tên nhân vật bạn điền không đúng",
        "Tên nhân vật bạn điền không khớp nhau ",
        "Hãy điền đúng tên nhân vật "
    };

    /**
     * Entry 0 states the six-digit trade password rule. Entry 2 has the same text as
     * securityErrorMessages[2] except for that entry's leading space.
     */
    public static final String tradeErrorMessages[] = {
        "Hãy điền 6 kí tự số.",
        "Mật khẩu giao dịch bạn điền 2 lần đều không đúng，hãy điền lại.",
        "Bạn có chắc muốn gửi câu trả lời này không, sau khi gửi sẽ không thể sửa lại."
    };

    /**
     * Entries 1 and 2 are the halves of a greeting that wraps a name in brackets: with the name
     * Abc, the joined text reads "xin chào，[Abc]Mới chơi game…". Entries 3 and 4 wrap a character
     * limit in the same way, and entry 9 has the same text as accountErrorMessages[0].
     */
    public static final String chatLabels[] = {
        "Điền nội dung chat ",
        "xin chào，[",
        "]Mới chơi game，mong mọi người chỉ giáo!",
        "Nội dung(ít hơn",
        "chữ)",
        "Chọn màu sắc",
        "Chọn biểu tượng",
        "Chọn vật phẩm",
        "Kênh",
        "Hãy điền nội dung muốn gửi!"
    };

    /**
     * Prompts for the security answer and the identity number, followed by a confirmation that an
     * answer cannot be edited once sent.
     */
    public static final String securityErrorMessages[] = {
        "Hãy điền đáp án câu hỏi bảo vệ mật khẩu.",
        "Hãy điền chính xác số chứng minh thư của bạn.",
        " Bạn có chắc muốn gửi câu trả lời này không, sau khi gửi sẽ không thể sửa lại."
    };

    public static final String genderNames[] = {
        "Nam",
        "Nữ"
    };

    /**
     * Five top-level menu entries, starting with recharge and ending with settings.
     */
    public static final String mainMenuLabels[] = {
        "Nạp thẻ",
        "Thương thành",
        "Hành trang",
        "Nhiệm vụ",
        "Thiết lập"
    };

    /**
     * Three channels: world, team and guild.
     */
    public static final String chatChannelNames[] = {
        "Thế giới",
        "Đội ngũ",
        "Bang phái"
    };

    /**
     * Three byte values, 3, 6 and 5. As bytes they are limited to the range -128 to 127.
     */
    public static final byte itemCounts[] = {
        3,
        6,
        5
    };

    /**
     * Nine entries, with empty strings at indexes 0, 4 and 7, so a lookup at those indexes yields
     * no text at all. The shared words sit at other positions than in chatTabLabels; for example,
     * Tư is index 1 here and index 3 there.
     */
    public static final String prefixLabels[] = {
        "",
        "Tư",
        "Hệ",
        "Thế",
        "",
        "Bang",
        "Đội",
        "",
        "GM"
    };

    /**
     * Six chat tabs, with index 0 meaning all. The entries at indexes 2 and 5 carry surrounding or
     * leading spaces.
     */
    public static final String chatTabLabels[] = {
        "Tổng",
        "Hệ",
        " Thế ",
        "Tư",
        "Đội",
        " Bang"
    };

    /**
     * Five entries, of which only index 0 has text. The other four are empty strings.
     */
    public static final String connectionHelpText[] = {
        " (cmwap):Thiết lập game->Chọn'Đại lí';GPRS (cmnet), Thiết lập game ->chọn'kết nối trực tiếp';WIFI:thiết lập trò chơi->chọn'kết nối trực tiếp'",
        "", "", "", ""
    };

    /**
     * Concatenating "L:" with String.valueOf(32) gives "L:32". Because the value comes from a
     * method call, it is not a compile-time constant: it is built when UiStrings is initialized
     * and read from the field rather than inlined into callers.
     */
    public static final String codeKey32 = "L:" + String.valueOf(32);

    /**
     * Built the same way, giving "L:27".
     */
    public static final String codeKey27 = "L:" + String.valueOf(27);

    /**
     * Built the same way, giving "L:114".
     */
    public static final String codeKey114 = "L:" + String.valueOf(114);

    /**
     * Six context menus whose rows hold 7, 2, 8, 7, 7 and 8 actions. The same action sits at
     * different positions in different rows; private chat, for example, is index 2 in row 0 but
     * index 0 in row 3, and row 4 has no team-invite entry. A chosen index must therefore be read
     * against its own row.
     */
    public static final String chatMenuOptions[][] = {
        {"Kiểm tra thông tin", "Kiểm tra vật phẩm", "Chat riêng", "Kiểm tra người này", "Mời lập đội", "Thêm bạn", "Thêm vào danh sách đen"},
        {"Kiểm tra vật phẩm", "Kiểm tra thông tin"},
        {"Phát ngôn kênh", "Kiểm tra vật phẩm", "Chat riêng", "Kiểm tra thông tin", "Kiểm tra người này", "Mời lập đội", "Thêm bạn", "Thêm vào danh sách đen"},
        {"Chat riêng", "Kiểm tra vật phẩm", "Kiểm tra thông tin", "Kiểm tra người này", "Mời lập đội", "Thêm bạn", "Thêm vào danh sách đen"},
        {"Phát ngôn kênh", "Kiểm tra vật phẩm", "Chat riêng", "Kiểm tra thông tin", "Kiểm tra người này", "Thêm bạn", "Thêm vào danh sách đen"},
        {"Phát ngôn kênh", "Kiểm tra vật phẩm", "Chat riêng", "Kiểm tra thông tin", "Kiểm tra người này", "Mời lập đội", "Thêm bạn", "Thêm vào danh sách đen"}
    };

    /**
     * One of three tables that each hold 22 entries in the same topic order, along with
     * settingValueOptions and settingDescriptions. Index i of each refers to the same option, so
     * adding or removing an option means editing all three at the same position.
     */
    public static final String settingsOptionLabels[] = {
        "Chọn mục pk",
        "Sắp xếp tài nguyên",
        "Nhạc trong game",
        "Bản đồ thu hút bạn",
        "Mời lập đội",
        "Mời giao dịch",
        "Hiển thị người chơi",
        "Số hàng chữ chat",
        "Độ rõ nét của chữ",
        "Danh hiệu hiển thị",
        "Tên NPC",
        "Tên quái vật",
        "Hiển thị số lượng người chơi",
        "Số hàng trong trang",
        "Tốc độ thông tin",
        "Thiết lập âm lượng",
        "Hiển thị hiệu ứng trong suốt",
        "Hiển thị hiệu quả ánh sáng",
        "Hiển thị bang hội",
        "Chỉ định mục tiêu",
        "Chat thế giới",
        "Thông tin hệ thống"
    };

    /**
     * Row i lists the choices for settingsOptionLabels[i], and rows range from 2 to 5 choices. The
     * numeric rows are not in ascending order: row 7 runs 3, 2, 1, 0 and row 12 runs 10, 20, >20,
     * 5. A chosen index is therefore not the number itself and has to be read back through the
     * row.
     */
    public static final String settingValueOptions[][] = {
        {"Hòa bình", "Toàn bộ", "Hành hung", "Đội ngũ", "Bang phái"},
        {"Cao", "Trung", "Thấp"},
        {"Mở", "Đóng"},
        {"Đơn giản", "Đóng", "Chi tiết"},
        {"Hỏi dò", "Chấp nhận", "Từ chối"},
        {" Hỏi dò ", " Chấp nhận ", "Từ chối"},
        {"Không hiển thị tên", "Hiển thị toàn bộ", "Không hiển thị"},
        {"3", "2", "1", "0"},
        {"Siêu rõ nét", "Rõ nét", "Tiêu chuẩn"},
        {"Hiển thị", "Không hiển thị"},
        {"Hiển thị", "Không hiển thị"},
        {"Hiển thị", "Không hiển thị"},
        {"10", "20", ">20", "5"},
        {"5", "8", "10"},
        {"Chậm", "Trung", "Nhanh"},
        {"大", "Trung", "小"},
        {"Hiển thị", "Không hiển thị"},
        {"Hiển thị", "Không hiển thị"},
        {"Hiển thị", "Không hiển thị"},
        {"Chọn tự động", "Máy chọn"},
        {"Nhận", "Chặn"},
        {"Tiếp nhận", "Ngăn chặn"}
    };

    /**
     * Entry i explains settingsOptionLabels[i]. Index 1 is an empty string, so that option has no
     * explanatory text.
     */
    public static final String settingDescriptions[] = {
        "Thiết lập trạng thái Pk ",
        "",
        "Mở hoặc tắt nhạc",
        "Đóng hoặc thay đổi kiểu hiển thị bản đồ thu hút bạn.",
        "Thiết lập có nhận lời mời lập đội của người chơi khác hay không.",
        " Thiết lập có nhận lời mời giao dịch của người chơi khác hay không.",
        "Thiết lập kiểu hiển thị nhân vật.",
        "Thiết lập số hàng chữ chat hiển thị trong game.",
        "Thiết lập độ rõ nét của chữ trong game.",
        "Thiết lập có hiển thị tên hiện tại của người chơi trong game hay không.",
        "Thiết lập có hiển thị tên NPC hay không.",
        "Thiết lập có hiển thị tên quái vật hay không",
        "Thiết lập hiển thị trên màn hình số lượng người chơi đông nhât hiện tại.",
        "Thiết lập số lượng hàng chữ nhiều nhất có thể hiển thị trong mỗi trang thư.",
        "Thiết lập tốc độ lăn của đèn kéo quân tin tức hệ thống.",
        "Thiết lập âm lượng nhạc ",
        "Thiết lập hiệu ứng trong suốt hay không",
        "Thiết lập có hiển thị hiệu quả ánh sang chiến đấu hay không",
        "Thiết lập hiển thị bang phái ",
        "Thiết lập cách chuyển đổi con trỏ",
        "Chấp nhận hay ngăn chặn thông tin chat của kênh thế giới.",
        "Nhận hay chặn thông tin hệ thống."
    };

    /**
     * High, medium and low, in the same order as serverOptionTable[3] and settingValueOptions[1].
     */
    public static final String graphicsQualityDescriptions[] = {
        "Cao：Chất lượng của độ hiển thị và hình ảnh đều là tốt nhất , nếu chọn <Lưu>sẽ lưu lại thiết lập hiện tại, bạn có thể vào phần thiết lập trong hệ thống để thay đổi hình ảnh hiển thị hiện tại.",
        "Trung：Hệ thống sẽ giúp bạn nâng cao độ nuột nà của game, hạn chế tốc độ chậm của game, nếu chọn <Lưu>sẽ lưu lại thiết lập hiện tại , bạn có thể vào phần thiết lập trong hệ thống để thay đổi hình ảnh hiển thị hiện tại.",
        "Thấp：Hệ thống sẽ giúp bạn nâng cao độ nuột nà của game, hạn chế tốc độ chậm của game, nếu chọn <Lưu>sẽ lưu lại thiết lập hiện tại , bạn có thể vào phần thiết lập trong hệ thống để thay đổi hình ảnh hiển thị hiện tại ."
    };

    /**
     * Entries 0–4 describe the five modes of settingValueOptions[0] in the same order: peace, all,
     * hostile, team and guild. Entry 5 describes a sect mode.
     */
    public static final String pkModeDescriptions[] = {
        "Ở trạng thái hòa bình, không thể tấn công bất kì nhân vật nào trừ người đang ở trạng thái hành hung, ở trong thành chính sẽ không bị gamer khác tấn công, khi đi dã ngoại nếu đối phương mở phù sát thủ thì bạn có thể sẽ bị tấn công",
        "Ở trạng thái toàn bộ, có thể tẩn công tất cả những gamer ở trạng thái phi hòa bình ở chỗ bảo vệ tân thủ",
        "Ở trạng thái hành hung,có thể tấn công gamer ở chỗ bảo vệ tân thủ. Mỗi lần giết được 1 người sẽ nhận được 1 điểm PK, mỗi lần offline 25 phút sẽ bị trừ 1 điểm Pk, khi điểm pk xuống đến 0 điện thoại của bạn sẽ chuyển về trạng thái Pk",
        "Ở trạnh thái đội ngũ, có thể tấn công tất cả gamer ở trạng thái phi hòa bình ở chỗ bảo vệ tân thủ ",
        "Ở trạng thái bang phái, có thể tấn công bang phái tương đồng và tất cả gamer ở trạng thái phi hòa bình ở chỗ bảo vệ tân thủ",
        "Ở trạng thái môn phái, có thể tấn công môn phái và công tất cả gamer ở trạng thái phi hòa bình ở chỗ bảo vệ tân thủ"
    };

    /**
     * Each caption ends with a space so that a value appended directly after it stays separated.
     */
    public static final String characterInfoLabels[] = {
        "Nick: ",
        "Giới tính: ",
        "Nhân vật: "
    };

    /**
     * The number written in each label is its index plus one; for example, index 3 reads "4 Cảm
     * ơn".
     */
    public static final String emoteLabels[] = {
        "1  Cầu cứu",
        "2 Lại đây",
        "3  Trên đường",
        "4 Cảm ơn",
        "5 Tạm biệt"
    };

    /**
     * Four setup actions: skills, items, functions, and a final entry at index 3.
     */
    public static final String skillMenuLabels[] = {
        "Thiết lập kĩ năng",
        "Thiết lập vật phẩm",
        "Thiết lập chức năng",
        "清空"
    };

    public static final String socialMenuLabels[] = {
        "Xem",
        "Kết bạn",
        "Lập đội",
        "Giao dịch",
        "Chat riêng"
    };

    /**
     * Fifteen rows, each holding a key name at column 0 and its effect at column 1. The first four
     * rows cover the four directions and row 4 covers confirm.
     */
    public static final String keyHelpTable[][] = {
        {"Phím trên", "di chuyển nhân vật lên trên."},
        {"Phím dưới", " di chuyển nhân vật xuống dưới."},
        {"Phím trái", "di chuyển nhân vật sang trái."},
        {"Phím phải", "di chuyển nhân vật sang phải."},
        {"Phím xác nhận", "Tương đương với nhấn phím xác nhận，máy rocker có thể thiết lập trên phím 5."},
        {"Nhấn phím hành trang ", "Vào giao diệnh trang."},
        {"Nhấn phím nhân vật", "Vào giao diện thuộc tính nhân vật."},
        {"Nhấn phím xã giao", "Vào danh sách hão hữu."},
        {"Nhấn phím người chơi lân cận ", "Vào giao diện người chơi lân cận."},
        {"Nhấn phím nhiệm vụ", "Vào giao diện nhiệm vụ."},
        {"Nhấn phím tìm đường", "Vào trang đầu tiên trong giao diện tìm đường trên bản đồ."},
        {"Nhấm phím bản đồ", "Vào giao diện bản đồ thế giới."},
        {"Nhấn phím đặc quyền Vip ", "Vào giao diện đặc quyền Vip."},
        {"Nhấn phìm thiết lập trò chơi", "Vào giao diện thiết lập trò chơi "},
        {"Nhấn phím linh khí", "Vào giao diện danh sách linh khí."}
    };

    /**
     * Sixteen byte values: a leading 0 followed by fifteen distinct values from 24 to 38, listed
     * out of numeric order.
     */
    public static final byte keyCodes[] = {
        0,
        27,
        28,
        30,
        29,
        34,
        25,
        35,
        31,
        38,
        36,
        37,
        26,
        24,
        32,
        33
    };

    public static final String formationMenuLabels[] = {
        "Thu nhặt luân phiên",
        "Bố trí đội ngũ"
    };

    /**
     * Two buttons, reconnect and exit.
     */
    public static final String connectionButtons[] = {
        "Kết nối lại",
        "Thoát"
    };

    /**
     * Index 0 means not yet voted and index 1 means voted, so a 0/1 flag selects the matching text
     * directly.
     */
    public static final String voteStatusMessages[] = {
        "Hiện tại bạn chưa bỏ phiếu cho chủ đề này ",
        "Hiện tại bạn đã bỏ phiếu cho chủ đề này"
    };

    /**
     * Row 0 names three input slots: equipment, an automatically added stone, and an optional tear
     * item. Row 1 explains the slot in the same column. Column 2 of row 1 is empty, so the third
     * slot has no explanation.
     */
    public static final String equipmentUpgradeTable[][] = {
        {"Hãy thêm trang bị", "Long nhãn thạch(Tự động thêm)", "Thần nữ lệ (Có thể chọn)"},
        {"Hãy thêm trang bị bạn muốn cường hóa. Thăng cấp là điểm công phòng cơ bản của trang bị!", "Thần nữ lệ có thể có ích khi bạn cường hóa bị thất bại, những tổn hại về đẳng cấp mà trang bị gặp phải sẽ giảm đi được 1 cấp. ", ""}
    };

    /**
     * Indexes 0–2 explain gameMenuLabels at the same indexes. Entries 3 and 4 wrap a day count and
     * already have spaces on both sides, so joining them with 5 reads "…còn 5 ngày nữa…".
     */
    public static final String deleteCharacterMessages[] = {
        "Chọn<Vào game>Sẽ tải nhân vật vào game hiện tại ",
        "Chọn<Xóa nhân vật> Sau 7 ngày hệ thống sẽ xóa tất cả thông tin về nhân vật này, trong thời gian này bạn có thể tự động hồi phục lại nhân vật ",
        "Chọn<Thoát lag>Hệ thống sẽ khôi phục lại tất cả những sự cố nhân vật gặp phải trong game，sau khi hồi phục nhân vạt sẽ xuất hiện tại nơi phục sinh ở bản đồ phía trước ",
        "Nhân vật đang chờ xóa, còn ",
        " ngày nữa sẽ bị xóa. Chọn<Vào game> để hồi phục nhân vật "
    };

    /**
     * Three texts: choose the target equipment, choose the material equipment, and a closing note
     * that the result is locked after refining.
     */
    public static final String refineMessages[] = {
        "Hãy chọn trang bị mà bạn muốn luyện hóa. Bạn có thể thăng cấp đẳng cấp cường hóa của trang bị mục tiêu luyện hóa lên đẳng cấp cường hóa của trang bị nguyên liệu luyện hóa!",
        "Hãy chọn trang bị nguyên liệu luyện hóa bạn muốn thêm, nhờ luyện hóa bạn có thể chuyển đẳng cấp cường hóa trang bị nguyên liệu luyện hóa lên trang bị mục tiêu luyện hóa, sau khi luyện hóa thành công trang bị nguyên liệu luyện hóa sẽ mất đi vĩnh viễn.",
        "Đẳng cấp trang bị luyện hóa sẽ bị chuyển lên đẳng cấp trang bị nguyên liệu luyện hóa, sau khi luyện hóa trang bị sẽ bị khóa!"
    };

    /**
     * The four refine slots, in the order target, material, crystal and charm. The last two are
     * marked as added automatically.
     */
    public static final String refineSlotLabels[] = {
        "Luyện hóa trang bị mục tiêu",
        "Luyện hóa trang bị nguyên liệu",
        "Tinh thạch(Tự động thêm)",
        "Phù càn khôn(Tự động thêm)"
    };

    /**
     * Two help texts. Entry 0 states that only purple-or-higher equipment can be advanced.
     */
    public static final String promoteMessages[] = {
        "Hãy thêm trang bị bạn muốn tiến giai, phẩm chất trang bị phải là trang bị màu tím trở lên, sau khi tiến giai trang bị phẩm chất trang bị sẽ được thăng cấp và nâng cao thuộc tính cơ bản tương ứng",
        "Luyện hồn trang bị, hệ thống sẽ sắp xếp lại điểm thuộc tính đã nhận được khi tiến giai trang bị"
    };

    /**
     * Only index 0 has text; the other three entries are empty strings.
     */
    public static final String emptyHints[] = {
        "Hãy thêm trang bị",
        "",
        "",
        ""
    };

    public static final String aboutMenuLabels[] = {
        "Chi tiết về mạng",
        "Chi tiết về phí",
        "Liện hệ chăm sóc khách hàng",
        "Thông tin bản quyền"
    };

    /**
     * Four device makers, with the last entry serving as a catch-all for every other maker.
     * networkSetupHelp holds one setup text per entry in the same order.
     */
    public static final String phoneBrands[] = {
        "Nokia",
        "Sony Ericsson",
        "Motorola",
        "Các hang khác"
    };

    /**
     * Segments inside these texts are separated by the literal two-character sequence /n, not by a
     * Java newline escape. Whatever draws the text must recognize that sequence itself.
     */
    public static final String networkHelpTexts[] = {
        "Nếu không vào được mạng hoặc lien kết quá giờ qui định, hãy vào menu chính của thiết lập trò chơi->Phương thức kết nối.",
        " Game mạng miễn phí. Do phí lưu lượng phát sinh trong khi truyền tin do bên di động Trung quốc phụ trách, mọi thắc mắc về thu phí xin goi số.",
        "Hòm thư chăm sóc khách hàng:hotro@support.example /nSố điện thoại chăm sóc khách hàng:000-0000000/nTrang chủ WAP:http://wap.portal.example/n",
        "Phiên bản game:6.01/nBản quyền game:Công ty TNHH Ví Dụ /nCopyright @ 2010 Example Inc."
    };

    /**
     * Entries 0 and 1 give step-by-step setup values separated by the literal /n sequence. Entries
     * 2 and 3 are general advice and begin with that sequence.
     */
    public static final String networkSetupHelp[] = {
        "Nếu bạn không thể kết nối mạng, hãy thử cài đặt theo cách sau /nNếu là dòng má Nokia hãy mở menu chức năng, vào mục “Thiết lập –Liên thông số liệu –Phân nhóm số liệu–Thiết lập phân nhóm số liệu” để cài đặt /nTên：cmwap/nTrang chủ: wap.monternet.com/n Loại hình phục vụ： wap/n Cổng：010.000.000.172/n Giao diện：80/nNội dung trên chỉ cung cấp để tham khảo, nếu không thể cài đặt thành công hãy liên hệ nhà cung cấp /n",
        "Nếu bạn không thể kết nối mạng, hãy thử cài đặt theo cách sau/n nNếu là dòng má Sony Ericsson hãy mở menu chức năng, vào mục “Cài đặt điện thoại-Kết nối-Cài đặt liên kết mạng-Kiểu liên kết-Phím phải chi tiết–Cài đặt”./nTên：cmwap/nTrang chủ: wap.monternet.com /nLoại hình phục vụ： wap /nCổng：010.000.000.172 /nGiao diện：80/n nNội dung trên chỉ cung cấp để tham khảo, nếu không thể cài đặt thành công hãy liên hệ nhà cung cấp./n",
        "/nTạm thời không có nội dung chi tiết, hãy xem trong quyển hướng dẫn sử dụng điện thoại để biết thêm chi tiết hoặc liên hệ nhà cung cấp",
        "/nCác dòng máy khác xin hãy xem trong quyển hướng dẫn sử dụng điện thoại để biết thêm chi tiết hoặc liên hệ nhà cung cấp"
    };

    /**
     * A title, an add-equipment prompt, and a note that the gain is random and grows with
     * equipment level.
     */
    public static final String refineTips[] = {
        "Tôi luyện trang bị",
        "Thêm trang bị tôi luyện",
        "Tôi luyện trang bị sẽ ngẫu nhiên nâng cao thuộc tính cơ bản cua trang bị bạn trong một khoảng thời gian nhất định! Đẳng cấp trang bị càng cao thì điểm thuộc tính ngẫu nhiên nhận được sẽ càng nhiều!"
    };

    /**
     * Four tabs: attributes, info, status and titles.
     */
    public static final String attributeTabLabels[] = {
        "Thuộc tính",
        "Thông tin",
        "Trạng thái",
        "Danh hiệu"
    };

    /**
     * Row 0 holds the four base stats followed by points; row 1 holds five combat values.
     * spiritGrowthLabels[1..4] follow the order of row 0's first four entries.
     */
    public static final String attributeTable[][] = {
        {"Sức lực", "Thân pháp", "Nguyên khí", "Thể chất", "Điểm số"},
        {"Tấn công", "Phòng vệ", "Tránh né", "Sinh mệnh", "Bạo kích"}
    };

    /**
     * Entries 2, 3 and 4 are built by prefixing the result of Hud.formatTag(0). That call
     * therefore runs when UiStrings is initialized, and these three values are fixed from that
     * point on.
     */
    public static final String spiritStatLabels[] = {
        "Tư chất linh khí",
        "Tự động thêm",
        (Hud.formatTag(0) + "Thêm"),
        (Hud.formatTag(0) + "Khi thăng cấp tư chất thất bại sử dụng linh khí sẽ không bị hạ thấp tư chất."),
        (Hud.formatTag(0) + "Khi thành công sẽ thăng ấp ngẫu nhiên"),
        "Chọn tư chất, tư chất càng cao, điểm thuộc tính linh khí sẽ càng cao. Sauk hi bị thất bại tư chất sẽ bị hạ thấp ngẫu nhiên ",
        "Chọn tư chất."
    };

    /**
     * The two entries wrap a network name in parentheses: entry 0 ends with "(" and entry 1 begins
     * with ")".
     */
    public static final String networkSuccessMessages[] = {
        "Thiết lập mạng thành công, bạn đang dung mạng(",
        ")，Nếu muốn thay đổi thiết lập mạng, hãy vào mục “Thiết lập mạng” để thay đổi."
    };

    /**
     * Entries 2 and 3 state the 6–16 character limit that accountRegisterLabels[1] also states.
     * Entry 7 allows digits, letters and hyphens in account names, while entry 5 allows only
     * digits and letters in passwords.
     */
    public static final String accountErrorMessages[] = {
        "Hãy điền nội dung muốn gửi!",
        "Hãy điền tên người sử dụng còn hiệu lực.",
        "Độ dài tài khoản từ 6-16 kí tự.",
        "Độ dài mật khẩu từ 6-16 kí tự.",
        "Hai lần nhập mật khẩu đều không khớp.",
        "Dùng số hoặc chữ cái để điền mật khẩu.",
        "Mật khẩu mới và cũ trùng nhau.",
        "Dùng số, chữ cái và dấu gạch ngang để điền tài khoản."
    };

    /**
     * Index 0 means no limit, and indexes 1 to 5 are item categories.
     */
    public static final String itemFilterLabels[] = {
        "Không giới hạn",
        "Trang bị",
        "Dược phẩm",
        "Nguyên liệu",
        "Thú cưỡi",
        "Khác"
    };

    /**
     * Index 0 means all qualities, and indexes 1 to 6 are the equipment colours from lowest to
     * highest.
     */
    public static final String equipQualityLabels[] = {
        "Tất cả",
        "Trang bị trắng",
        "Trang bị lục",
        "Trang bị lam",
        "Trang bị tím",
        "Trang bị đỏ",
        "Trang bị vàng"
    };

    /**
     * Three sort keys: by level, by price and by time.
     */
    public static final String sortLabels[] = {
        "Theo đẳng cấp",
        "Theo giá",
        "Theo thời gian"
    };

    public static final String factionFilterLabels[] = {
        "Không hạn chế",
        "Thiên Vương",
        "Tiêu Dao",
        "Ngũ độc"
    };

    /**
     * Twelve entries: index 0 means no limit and indexes 1 to 11 are equipment slots.
     */
    public static final String equipSlotLabels[] = {
        "Không hạn chế",
        "Đầu khôi",
        "Y phục",
        "Hộ oản",
        "Quần",
        "Giày",
        "Dây chuyền",
        "Nhẫn",
        "Tay phụ",
        "Vũ khí",
        "Hộ phù",
        "Yêu đái"
    };

    /**
     * Entry 0 is the title and entries 1 to 4 are the four stat growth captions. Entry 5 is the
     * per-level gain caption, entry 6 the help text, and entry 7 is empty.
     */
    public static final String spiritGrowthLabels[] = {
        "Linh khí trưởng thành",
        "Điểm sức lực trưởng thành:",
        "Điểm thân pháp trưởng thành:",
        "Điểm nguyên khí trưởng thành:",
        "Điểm thể chất trưởng thành:",
        "Điểm thuộc tính thu được khi thăng cấp:",
        "Điểm trưởng thành càng cao, điểm thuộc tính thu được khi thăng cấp linh khí càng nhiều. Thông qua việc tiêu hao [Linh khí trưởng thành đan] sẽ có xác suất thăng cấp nhất định, bây giờ chọn điểm trưởng thành của thuộc tính;Sử dụng Huyền Nguyên Phù để thiết lập lại thuộc tính linh khí có thể nhận lại thuộc tính bị tổn thất khi nâng cao điểm trưởng thành thấp.",
        ""
    };

    public static final String passwordHints[] = {
        "Hãy điền tên tài khoản",
        "Hãy điền đáp án cho câu hỏi bảo mật mật khẩu."
    };

    /**
     * Three sale durations of 12, 24 and 48 hours, given as text; the numbers would have to be
     * parsed out of the strings.
     */
    public static final String hourLabels[] = {
        "12 giờ",
        "24 giờ",
        "48 giờ"
    };

    /**
     * Entry 3 states the sale limits by account tier: 5, 8 and 10 items.
     */
    public static final String sellHelpTexts[] = {
        "Thương phẩm gửi bán",
        "Giá",
        "Thời gian gửi bán",
        "Khí gửi bán còn phải trả phí nhất định, giá bán và thời gian gửi bán đều ảnh hưởng đến phí, tài khoản phổ thông có thể gửi bán 5 vật phẩm, Vip phổ thông 8 vật phẩm, cao cấp VIP 10 vật phẩm."
    };

    /**
     * Entries 4 to 8 name the search fields whose choices are held in itemFilterLabels,
     * equipQualityLabels, sortLabels, factionFilterLabels and equipSlotLabels, in that order.
     */
    public static final String searchLabels[] = {
        "Tìm kiếm thương phẩm",
        "Tìm kiếm tên:",
        "Đẳng cấp",
        "Đẳng cấp cao nhất",
        "Phân loại",
        "Phẩm chất",
        "Sắp xếp",
        "Môn phái",
        "Vị trí"
    };

    /**
     * Entry 1 limits guild names to fewer than 6 characters, and entry 2 is the caption for
     * editing the guild notice.
     */
    public static final String guildNameHints[] = {
        "Hãy điền tên bang phái muốn tạo:",
        "Yêu cầu: Độ dài tên bang phải ít hơn 6 kí tự, không được đặt những tên nhạy cảm.",
        "Chỉnh lí công cáo bang phái:"
    };

    public static final String nickHints[] = {
        "Tạo nick nhân vật:",
        "Có thể lấy kí tự tiếng Anh, tiếng trung hoặc chữ số, độ dài từ 1-5 kí tự "
    };

    /**
     * Five title/prompt pairs, with the title at index 2k and the prompt at index 2k+1. For
     * example, k = 3 gives indexes 6 and 7, which are add-friend.
     */
    public static final String inviteLabels[] = {
        "Tìm kiếm người chơi ",
        "Điền tên người chơi:",
        "Mời nhập bang",
        "Hãy điền tên nhân vật bạn muốn mời nhập bang:",
        "Tìm bang phái",
        "Hãy điền tên bang phái:",
        "Thêm hảo hữu",
        "Điền tên người chơi muốn thêm:",
        "Thêm vào danh sách đen",
        "Hãy điền tên muốn thêm vào danh sách đen:"
    };

    public static final String supportHints[] = {
        "Hãy điền dòng máy điện thoại:",
        "Hãy điền nội dung vấn đề gặp phải:",
        "Nếu muốn liên hệ bộ phận chăm sóc khách hàng, hãy gọi điện tới số 000 0000000"
    };

    /**
     * Five captions. Entries 1 and 2 use the ASCII colon, unlike loginDialogLabels.
     */
    public static final String loginLabels[] = {
        "Đăng nhập",
        "Tài khoản:",
        "Mật khẩu:",
        "Loại tài khoản",
        "Nhớ mật khẩu"
    };

    /**
     * Entry 1 restates the 6–16 character limit for both the account and the password.
     */
    public static final String accountRegisterLabels[] = {
        "Đăng kí",
        "Hãy xác nhận tài khoản và mật khẩu của bạn, độ dài chỉ được từ 6-16 kí tự.",
        "Nhập tài khoản:",
        "Điền mật khẩu:",
        "Xác nhận mật khẩu:"
    };

    /**
     * The trailing comma before the closing brace is allowed by Java and adds no element, so the
     * array still holds 8 entries. The three security questions sit at indexes 1 to 3.
     */
    public static final String securityQuestionLabels[] = {
        "Bảo vệ mật khẩu",
        "Câu hỏi 1：Họ tên của bạn là gì?",
        "Câu hỏi 2：Nhà bạn ở đâu?",
        "Câu hỏi 3：Số chứng minh thư của bạn là bao nhiêu?",
        "Trả lời",
        "Lấy lại tài khoản",
        "Hãy điền tài khoản ",
        "Hãy trả lời những câu hỏi sau để lấy lại mật khẩu của bạn ",};

    /**
     * A title, a prompt, and a notice that trading stays locked until the password is entered.
     */
    public static final String transactionUnlockLabels[] = {
        " Mở khóa mật khẩu",
        "Hãy điền mật khẩu giao dịch ",
        "Mật khẩu giao dịch của bạn hiện tại đang được bảo vệ，để đảm bảo an toàn về giao dịch, bạn phải mở khóa mới có thể thực hiện thao tác tiếp theo "
    };

    public static final String transactionRecreateLabels[] = {
        " Tạo lại mật khẩu",
        "Hãy điền mật khẩu mới ",
        "Hãy xác nhận mật khẩu"
    };

    /**
     * Entry 3 repeats the six-digit rule that also appears in tradeErrorMessages[0],
     * transactionChangeLabels[3] and transactionCreateLabels[3]. Any change to that rule has to be
     * made in every copy.
     */
    public static final String transactionCancelLabels[] = {
        "Hủy mật khẩu giao dịch ",
        "Hãy điền mật khẩu giao dịch cũ:",
        "Điền mật khẩu giao dịch cũ ",
        "Độ dài mật khẩu giao dịch là 6 kí tự số，sau khi hủy mật khẩu giao dịch bạn có thể chọn <Tạo lại mật khẩu giao dịch>để vào giao diện tạo lại mật khẩu giao dịch. ",
        "Chú ý:Nếu như hủy mật khẩu giao dịch thì sẽ không thể bảo đảm an toàn cho những tài sản trong tài khoản của bạn "
    };

    public static final String transactionChangeLabels[] = {
        "Đổi mật khẩu giao dịch",
        "Mật khẩu giao dịch mới:",
        "Điền lại mật khẩu giao dịch mới:",
        " Độ dài mật khẩu giao dịch là 6 kí tự số "
    };

    public static final String transactionRecreateHelp[] = {
        "Tạo lại mật khẩu giao dịch",
        "Điền mật khẩu giao dịch cũ:",
        " Điền mật khẩu giao dịch cũ, độ dài mật khẩu giao dịch là 6 kí tự số, sau khi hủy bỏ mật khẩu bạn có thể chọn< Tạo lại mật khẩu giao dịch> để vào giao diện tạo lại mật khẩu giao dịch."
    };

    /**
     * Entry 3 states the six-digit rule again and says the password is asked for at the first
     * trade after login.
     */
    public static final String transactionCreateLabels[] = {
        "Tạo mật khẩu giao dịch",
        " Tạo mật khẩu giao dịch:",
        "Xác nhận mật khẩu giao dịch:",
        "Mật khẩu giao dịch là 6 chữ số, thiếp lập mật khẩu giao dịch xong lần đầu giao dịch khi đăng nhập trò chơi bạn phải điền vào mật khẩu giao dịch, chọn <Đổi mật khẩu giao dịch>để thiết lập lại mật khẩu giao dịch"
    };

    /**
     * Fifteen progress captions. Several of them end with "..." or a trailing space as stored
     * text.
     */
    public static final String loadingStatusLabels[] = {
        "Phân tích tài nguyên",
        "Đang đọc...",
        "Load thêm hình động",
        "Đang truyền tin...",
        "Khởi tạo trò chơi",
        "Số liệu yêu cầu",
        "Load thêm bản đồ",
        "Bản đồ nhỏ yêu cầu",
        "Khởi tạo số liệu",
        "Load thêm số liệu kẻ địch",
        "Load thêm số liệu NPC",
        "Đọc trạng thái đồ vật",
        "Đang đọc số liệu người chơi ",
        "Nhận được danh sách server",
        "Đang yêu cầu số liệu gamer "
    };

    /**
     * Entries 2 and 3 wrap a required level. Neither has a space at the join, so joining with 30
     * reads "Bạn phải đạt30cấp…".
     */
    public static final String combatStatusMessages[] = {
        "Bạn đang trong trạng thái bảo vệ hòa bình ",
        "Đối phương trong trạng thái bảo vệ hòa bình！",
        "Bạn phải đạt",
        "cấp… mới có thể tấn công mục tiêu！",
        "Gamer này được bảo vệ, không thể tấn công"
    };

    /**
     * Three hints about turning auto-play and pathfinding on and off.
     */
    public static final String autoHints[] = {
        "Nhấn vào hình avata góc trái phía trên để bật tắt chức năng auto",
        "Nhấn phím phương hướng bất kì để tắt chức năng auto",
        "Nhấn phím phải để tắt chức năng tìm đường"
    };

    /**
     * Entries 2, 4, 5 and 6 end with a space so that the value can follow them directly.
     */
    public static final String characterLabels[] = {
        "Tạo nhân vật",
        "Thông tin nhân vật",
        "Tên: ",
        "(Xóa)",
        "Giới tính: ",
        "Đẳng cấp: ",
        "Môn phái: ",
        "Hãy chọn nhân vật bannj muốn đóng vai."
    };

    /**
     * Two captions for rate and cost, an inlay help text, a restriction notice, and a gem label.
     */
    public static final String craftLabels[] = {
        "Sác xuất thành công:",
        "Ngân lượng tiêu hao:",
        "Hãy thêm trang bị bạn muốn khảm nạm, bảo thạch sẽ nâng cao thuộc tính chiến đấu của trang bị!",
        "Trang bị này chỉ có thể khảm nạm",
        "Bảo thạch màu"
    };

    /**
     * Index 0 is the title; indexes 1 and 2 are the unlocked and locked states.
     */
    public static final String tradeStatusLabels[] = {
        "Giao dịch",
        "Chưa khóa",
        "Đã khóa"
    };

    public static final String openStatusLabels[] = {
        "Chưa mở",
        "Có thể mở"
    };

    public static final String autoKeyLabels[] = {
        "Thiết lập tính năng auto",
        "Nhấn phím bất kì để đóng",
        "Nhấn phím # để bắt đầu auto"
    };

    public static final String serverLabels[] = {
        "Chọn server",
        "[Lần trước]"
    };

    public static final String questHelpLabels[] = {
        "Chi tiết nhiệm vụ",
        "Nhấn'Phím xác nhận'để trả lời",
        "Phím xác nhận - kiểm tra vật phẩm"
    };

    public static final String productTabLabels[] = {
        "Thông tin sản phẩm",
        "Thông tin phối phương"
    };

    /**
     * The two halves of a confirmation that wrap an amount between "muốn" and "nạp xu".
     */
    public static final String buyConfirmLabels[] = {
        "Bạn chắc chắn muốn",
        "nạp xu không?"
    };

    /**
     * Three skill failures: not enough mana, still cooling down, and skills unavailable in the
     * default state.
     */
    public static final String skillErrorMessages[] = {
        "Điểm pháp lực không đủ!",
        "Kĩ năng này vẫn chưa làm lạnh",
        "Ở trạng thái mặc định không thể sử dụng các kĩ năng!"
    };

    /**
     * Item failures for cooldown and quantity, and notices that health or mana is already full.
     */
    public static final String itemErrorMessages[] = {
        "Vật phẩm này vẫn chưa làm lạnh",
        "Số lượng vật phẩm này không đủ",
        "Điểm sinh mệnh của bạn đã đủ! ",
        "Điểm pháp lực của bạn đã đủ！"
    };

    public static final String upgradeMessages[] = {
        "Bạn đã thêm trang bị mục tiêu luyện hóa!",
        "Hãy thêm trang bị mục tiêu luyện hóa!",
        "Hãy hoàn chỉnh trang bị mục tiêu luyện hóa và trang bị nguyên liệu luyện hóa!"
    };

    /**
     * Entries 1 and 2 wrap a gold amount in a confirmation before an item is taken.
     */
    public static final String mailContentMessages[] = {
        "Thư này không gửi tiền vàng.",
        "Nhận vật phẩm này, sẽ bị khấu trừ",
        "Tiền vàng, bạn chắc muốn nhận vật phẩm này không?",
        "Thư này không có đình kèm.",
        "Đây là bức thư mới nhất."
    };

    public static final String mailSendMessages[] = {
        "Hãy điền số tiền bạn muốn gửi:",
        "Tiền của bạn không đủ.",
        "Chủ đề của thư không được bỏ trống.",
        "Vật phẩm này đã bị khóa, không thể đính kèm",
        "Bạn có hủy thư này không?"
    };

    /**
     * A quantity prompt and a not-enough-items message. deleteItemMessages has the same structure,
     * except that its entry 1 has a leading space.
     */
    public static final String splitItemMessages[] = {
        "Hãy điền số lượng vật phẩm bạn muốn tách:",
        "Số lượng vật phẩm không đủ."
    };

    public static final String deleteItemMessages[] = {
        "Hãy điền số lượng vật phẩm muốn xóa:",
        " Số lượng vật phẩm không đủ."
    };

    /**
     * Several entries begin with "|00" followed by text; the marker is stored as part of the
     * value. Entries 3 and 7 are identical, yet each holds its own index, so removing one would
     * shift every later message.
     */
    public static final String sellMessages[] = {
        "Mua hay không",
        "Cái, bạn sẽ mất tiền",
        "|00có bán không",
        "|00],Bạn sẽ nhận được",
        "Hãy điền vào số lượng muốn mua:",
        "Bạn không đủ tiền.",
        "Có bán 1 cái không[",
        "|00],Bạn sẽ nhận được",
        "Hãy điền số lượng muốn bán:",
        "Số lượng vật phẩm không đủ."
    };

    /**
     * Indexes 0, 6, 9 and 10 hold identical text, and 2 and 3 are near copies. Each index is its
     * own message slot, so merging the duplicates would renumber the entries that follow.
     */
    public static final String tradeMessages[] = {
        "Bạn đã khóa vật phẩm giao dịch, nếu muốn thay đổi, hãy chọn 'Mở khóa'!",
        "Chỉ sau khi 2 bên đều khóa giao dịch, mới có thể tiến hành 'Giao dịch'!",
        " Bạn đã khóa vật phẩm giao dịch, nếu muốn thay đổi, hãy chọn 'Mở khóa''!",
        " Bạn đã khóa vật phẩm giao dịch, nếu muốn thay đổi, hãy chọn 'Mở khóa'!",
        "Điền vào số tiền muốn giao dịch:",
        "Bạn không đủ tiền.",
        "Bạn đã khóa vật phẩm giao dịch, nếu muốn thay đổi, hãy chọn 'Mở khóa'!",
        "Điền vào số xu muốn giao dịch:",
        "Xu không đủ.",
        "Bạn đã khóa vật phẩm giao dịch, nếu muốn thay đổi, hãy chọn 'Mở khóa'!",
        "Bạn đã khóa vật phẩm giao dịch, nếu muốn thay đổi, hãy chọn 'Mở khóa'!",
        "Vật phẩm này đã bị khóa không thể tiến hành giao dịch!",
        "Bạn có chắc muốn hủy lần giao dịch này không?"
    };

    /**
     * Three lines shown in sequence while the network setup is being reinitialized.
     */
    public static final String networkReconnectMessages[] = {
        "Đang khởi tạo lại thiết lập mạng",
        "Lần đầu liên kết mạng mất khá nhiều thời gian",
        "Xin hãy đợi"
    };

    /**
     * Every entry begins with "|" followed by two digits (00, 01 or 02) as stored text. Index i
     * lines up with autoOptions[i] and autoHelpTexts[i]; all three hold 10 entries.
     */
    public static final String autoSettingLabels[] = {
        "|00Tự động hồi huyết",
        "|00Tự động hồi lam",
        "|00Ưu tiên dùng",
        "|00Tự động lập đội",
        "|00Tự động thu nhặt",
        "|02Tự động sửa",
        "|02Tự động tích linh",
        "|02Tự động phục hồi tại chỗ",
        "|01Tự động trả nhiệm vụ",
        "|01Tự động nhận nhiệm vụ"
    };

    /**
     * In rows 0 and 1, choice k is a threshold of (k+1)·10 percent; for example, index 2 reads
     * "Thấp hơn 30%". Rows 5 to 8 are identical yes/no pairs, and row 9 has six quest choices
     * starting with none.
     */
    public static final String autoOptions[][] = {
        {"Thấp hơn 10%", "Thấp hơn 20%", "Thấp hơn 30%", "Thấp hơn 40%", "Thấp hơn 50%", "Thấp hơn 60%", "Thấp hơn 70%", "Thấp hơn 80%", "Thấp hơn 90%", "Thấp hơn 100%"},
        {"Thấp hơn 10%", "Thấp hơn 20%", "Thấp hơn 30%", "Thấp hơn 40%", "Thấp hơn 50%", "Thấp hơn 60%", "Thấp hơn 70%", "Thấp hơn 80%", "Thấp hơn 90%", "Thấp hơn 100%"},
        {"Dược thủy cấp thấp", "Dược thủy cấp cao"},
        {"Chấp nhận", "Từ chối lập đội"},
        {"Tất cả", "Trang bị xanh trở lên", "Trang bị lam trở lên", "Trang bị tím trở lên"},
        {"Có", "Không"},
        {"Có", "Không"},
        {"Có", "Không"},
        {"Có", "Không"},
        {"Không", "Tất cả", "Chủ tuyến", "Chi tuyến", "Hằng ngày", "Tuần hoàn"}
    };

    /**
     * Entry i explains autoSettingLabels[i]. Entries 5 to 9 note that those options are limited to
     * VIP players.
     */
    public static final String autoHelpTexts[] = {
        "Khi lượng máu của nhân vật giảm đến phần trăm bạn thiết lập, hệ thống sẽ tự dộng dùng huyết phẩm hồi phục điểm kinh nghiệm cho bạn, hãy đảm bảo trong hành trang của bạn luôn có sẵn huyết phẩm.",
        " Khi ma lực của nhân vật giảm đến phần trăm bạn thiết lập, hệ thống sẽ tự dộng dùng huyết phẩm hồi phục điểm ma lực cho bạn, hãy đảm bảo trong hành trang của bạn luôn có sẵn lam dược.",
        "Khi thiết lập tự động hồi huyết hoặc hồi lam, ưu tiên sử dụng đẳng cấp của dược thủy.",
        "Thiết lập trong khi auto có chập nhận lơi mời lập đội của gamer khác hay không.",
        "Tự động thu nhặt vật phẩm có chất lượng đã được sàng lọc, chất lượng trang bị chia thành trắng, lục, lam tím....",
        "Khi độ bền trang bị trên người nhân vật thấp hơn 20, hệ thống sẽ tự đống sửa chữa tất cả trang bị, điều kiện trước tiên là bạn phải có đủ Thiên công phù. Chức năng này chỉ người chơi Vip mới được sử dụng.",
        "Khi điểm linh khí của linh khí thấp hơn 20, hệ thống sẽ tự động bổ sung thêm điểm linh khí hiện tại, điều kiện trước tiên là bạn phải có đủ Phong thần thạch. Chức năng này chỉ người chơi Vip mới được sử dụng.",
        "Tự động phục hồi tại chỗ, chỉ đến khi bạn dùng hết Hoàn hồn đan. Chức năng này chỉ người chơi Vip mới được sử dụng.",
        "Sau khi hoàn thành nhiệm vụ sẽ tự động trả nhiệm vụ. Chức năng này chỉ người chơi Vip cấp cao mới được sử dụng.",
        "Tự động nhận nhiệm vụ tiếp theo sau nhiệm vụ đã hoàn thành. Chức năng này chỉ có Vip cao cấp mới được sử dụng."
    };

    public static final String questDialogLabels[] = {
        "Nói với bạn：",
        "Bạn ",
        "Nói với：",
        "Đúng",
        "Họ tên",
        "Nhiệm vụ"
    };

    /**
     * Confirmations for restoring, deleting and unsticking a character. Entry 1 mentions the same
     * 7-day delay as deleteCharacterMessages[1].
     */
    public static final String characterDeleteMessages[] = {
        "Bạn có hồi phục lại nhân vật này không？",
        "Bạn có xác định xóa nhân vật này không，nhân vật này sau 7 ngày sẽ bị xóa bỏ hoàn toàn？",
        "Bạn có muốn Thoát lagnhân vật này không? Thoát lag  sẽ khiến nhân vật này xuất hiện tại điểm hối sinh của bản đồ hiện tại"
    };

    public static final String exitMessages[] = {
        "Đăng nhập nhah thất bại, hãy chọn”Đăng nhập” để vào chơi game! ",
        "Bạn muốn thoát game hay không?"
    };

    /**
     * Entries 0 and 1 wrap a name in brackets: "…không [" + name + "]của linh khí không?".
     */
    public static final String spiritSkillMessages[] = {
        "Thực sự muốn thêm chỗ trống kĩ năng linh khí không [",
        "]của linh khí không?",
        "Có dung công cụ để thiết lập lại điểm số linh khí của bạn không?"
    };

    /**
     * Three column headers: name, faction and level.
     */
    public static final String columnHeaders[] = {
        "Tên",
        "Môn phái",
        "Cấp"
    };

    /**
     * Entries 1 and 5 have identical text. Entries 3 and 4 both ask for even numbers, and entry 3
     * also bounds the value above 0 and below 100.
     */
    public static final String bountyMessages[] = {
        "Công bố nhiệm vụ săn thưởng",
        "Vui lòng nhập tên đối tượng truy sát",
        "Danh sách cừu nhân",
        "Số phải là số chẵn lớn hơn 0 và nhỏ hơn 100",
        "Vui lòng nhập số chẵn lớn hơn 0",
        "Vui lòng nhập tên đối tượng truy sát"
    };

    public static final String killRewardLabels[] = {
        "Đối tượng giết：",
        "Số lần giết：",
        "Vui lòng chọn phương thức săn thưởng：",
        "Vui lòng nhập số tiền thưởng："
    };

    /**
     * Two currencies, silver at index 0 and coin at index 1. killRewardLabels[2] asks the player
     * to choose between them.
     */
    public static final String currencyLabels[] = {
        "Ngân lượng",
        "Xu"
    };

    public static final String upkeepLabels[] = {
        "Làm mới chi phí:",
        "Số lần:",
        "Làm mới hệ thống:"
    };

    /**
     * Twelve ascending amounts stored as text. A caller needs Integer.parseInt to get numbers;
     * index 7, for example, parses to 1000.
     */
    public static final String amountValues[] = {
        "50",
        "150",
        "300",
        "350",
        "400",
        "450",
        "500",
        "1000",
        "1150",
        "2000",
        "3000",
        "5000"
    };
}
