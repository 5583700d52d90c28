/*
 * Declares an activity that adds no members to BaseActivity's behaviour.
 */
package com.valrono.prirenix.activity;

public class GameMoreActivity extends BaseActivity {
}
