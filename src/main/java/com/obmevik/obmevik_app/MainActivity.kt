/*
 * Hosts the Flutter UI in an Android activity, adding nothing to FlutterActivity.
 */
package com.obmevik.obmevik_app

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity() {
}
