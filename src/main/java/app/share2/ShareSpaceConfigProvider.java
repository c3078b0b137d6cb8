/*
 * Supplies a config string; ServiceRegistry returns FlutterConfigServiceImpl for this interface.
 */
package app.share2;

public interface ShareSpaceConfigProvider {
    String getJumpShareSpaceConfig();
}
