// Stand-in for the Flutter engine's activity-aware plugin interface: no registry serves the Flutter embedding.
package io.flutter.embedding.engine.plugins.activity

interface ActivityAware {
  fun onAttachedToActivity(binding: ActivityPluginBinding)

  fun onDetachedFromActivityForConfigChanges()

  fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)

  fun onDetachedFromActivity()
}
