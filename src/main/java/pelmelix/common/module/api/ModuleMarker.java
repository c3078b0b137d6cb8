package pelmelix.common.module.api;

/**
 * 规范TMSDK-C的接口
 */
public interface ModuleMarker {

}
