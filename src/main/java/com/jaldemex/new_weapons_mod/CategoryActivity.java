/*
 * Shows the category whose number MainActivity sent: that number picks one entry of a names array,
 * used as title and heading, and the same entry of a texts array.
 */
package com.jaldemex.new_weapons_mod;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class CategoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // MainActivity sends the category number "1" to "8" under "otyuiduddmm".
        int index = Integer.parseInt(getIntent().getStringExtra("otyuiduddmm")) - 1;
        // "8" becomes index 7, and that one index reads both arrays, so they must keep their
        // entries in the same order.
        String name = getResources().getStringArray(R.array.category_names)[index];
        setTitle(name);
        TextView nameView = findViewById(R.id.category_name);
        nameView.setText(name);
        TextView textView = findViewById(R.id.category_text);
        textView.setText(getResources().getStringArray(R.array.category_texts)[index]);
    }
}
