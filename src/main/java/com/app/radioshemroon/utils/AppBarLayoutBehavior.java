/*
 * Uses AppBarLayout.Behavior unchanged, with no overrides of its own.
 */
package com.app.radioshemroon.utils;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarLayoutBehavior extends AppBarLayout.Behavior {
}
