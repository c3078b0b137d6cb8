/*
 * A ConfigResult with no fields, which FallbackConfigParser returns for any readable config.
 */
package app.obterel.fallback;

import app.config2.ConfigResult;

public class DefaultObteRelConfig extends ConfigResult {

}
