package download;

/**
 * 补丁更新失败后的整包更新兜底；返回 true 表示已转为整包更新
 */
public interface WholeUpdateFallback {

    boolean runFallback();
}
