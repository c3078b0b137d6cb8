// Stand-in for io.flutter.plugin.platform.PlatformViewsController of the Flutter engine (not
// served by any registry); with no Dart side there are no platform views to manage.
package io.flutter.plugin.platform;

public class PlatformViewsController {
}
