/*
 * Fixed Vietnamese strings shown to the player for combat status and automatic-play hints, plus
 * the constant tradeRequestId.
 */
package unnamed;

public interface Texts {

    public static final int tradeRequestId = 1;

    public static final String combatStatusMessages[] = {
        "Bạn đang bận, không thể tấn công.",
        "Đối phương đang bận, không thể tấn công.",
        "Bạn đang được bảo vệ, cần đạt cấp ",
        " mới có thể tấn công.",
        "Đối phương đang được bảo vệ, không thể tấn công."
    };

    public static final String autoHints[] = {
        "Đang tự động chiến đấu",
        "Tạm dừng tự động",
        "Đang tự tìm đường"
    };
}
