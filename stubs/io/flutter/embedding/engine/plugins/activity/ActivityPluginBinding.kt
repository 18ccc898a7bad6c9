// Stand-in for the Flutter engine's activity binding: no registry serves the Flutter embedding.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

class ActivityPluginBinding(val activity: Activity)
