package common.api;

/**
 *
 * 公共接口
 * 
 */
public interface Marker {
    
}
