/*
 * Switches four fragments in fl_content from the bottom RadioGroup. The checked button's position
 * among the group's children picks the fragment. The current fragment is hidden, and the chosen
 * one is shown, or added the first time, so each one keeps its state between switches.
 */
package com.talviren.ttzc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioGroup;

import com.talviren.ttzc.fashion.BannerFragment;
import com.talviren.ttzc.fashion.CategoryFragment;
import com.talviren.ttzc.fashion.FashionTabFragment;
import com.talviren.ttzc.fashion.XiJieFragment;

/**
 * The fashion reader: its four tabs behind the bottom tab bar, each created when first chosen.
 */
public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * The array order must match the order of the radio buttons in rg_tabs.
     */
    private final Fragment[] tabs = {new BannerFragment(), new FashionTabFragment(), new XiJieFragment(), new CategoryFragment()};
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RadioGroup tabBar = findViewById(R.id.rg_tabs);
        tabBar.setOnCheckedChangeListener(this);
        // Checking rb_home fires the listener, which adds the first tab.
        tabBar.check(R.id.rb_home);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // indexOfChild only works if the radio buttons are direct children of the group.
        Fragment tab = tabs[group.indexOfChild(group.findViewById(checkedId))];
        if (tab == current) {
            return; // RadioGroup.check() reports the same choice twice
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        if (tab.isAdded()) {
            transaction.show(tab);
        } else {
            transaction.add(R.id.fl_content, tab);
        }
        transaction.commit();
        // current is set after commit and is used to hide this tab at the next switch.
        current = tab;
    }
}
