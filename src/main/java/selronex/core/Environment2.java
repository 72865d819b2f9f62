/*
 * Maps an external environment name onto one of four integer codes held in a static field.
 */
package selronex.core;

/**
 * 封装外部的几个环境。
 */
public class Environment2 {

    public static final int DEV =0x000;

    public static final int PRE =0x001;

    public static final int RELEASE =0x002;

    public static final int SANDBOX =0x003;

    /**
     * Starts at 0, which is DEV, until setCurrentByName matches a name.
     */
    public static int current;

    public static int getCurrent() {
        return current;
    }

    /**
     * 跟内部环境做一次映射。
     *
     * @param name 外部的环境名
     */
    public static void setCurrentByName(String name) {
        String environment = name;
        if (environment.equals("release")) {
            Environment2.current = Environment2.RELEASE;
        } else if (environment.equals("dev")) {
            Environment2.current = Environment2.DEV;
        } else if (environment.equals("pre")) {
            Environment2.current = Environment2.PRE;
        } else if (environment.endsWith("sandbox")) {
            Environment2.current = Environment2.SANDBOX;
        }
    }

}
