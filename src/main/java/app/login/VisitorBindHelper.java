package app.login;

/**
 * 游客绑定开关
 */
public class VisitorBindHelper {
    /**
     * Set from the SDK config switch is_bind_visitor (1 = on) by SdkController.applyConfig.
     */
    public static volatile boolean isBindVisitor;
}
