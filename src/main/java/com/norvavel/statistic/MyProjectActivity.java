/*
 * Sample screen for the Statistic API: onCreate wires the buttons and calls init, and each resume
 * and pause brackets the visible period with startPage and endPage. One button records an event
 * and the other opens NextActivity, which brackets its own page the same way.
 */
package com.norvavel.statistic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.norvavel.music.fm.R;

public class MyProjectActivity extends Activity {
    Button btnCreateEVENT;
    Button btnNextPage;
    CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activities_star_detail);

        btnCreateEVENT = (Button) this.findViewById(R.id.btnCreateEVENT);
        // The btnStartFM button is relabelled and used as the next-page button.
        btnNextPage = (Button) this.findViewById(R.id.btnStartFM);
        btnNextPage.setText("下一页");   // the layout's own 下一页 button does nothing here
        // Hidden so that only the relabelled button is shown for going to the next page.
        findViewById(R.id.btnNextPage).setVisibility(View.GONE);

        btnCreateEVENT.setOnClickListener(onCreateEventListener);

        btnNextPage.setOnClickListener(onNextPageListener);

        // init is called with null here, after the click listeners have been assigned.
        Statistic.getInstance(this).init(null);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes the page that onResume opened, using the application context as onResume does.
        Statistic.getInstance(this.getApplicationContext()).endPage(this);
    }

    @Override
    protected void onResume() {
        // Three startPage calls run on every resume: two with different page names and parameters,
        // then one with every argument null.
        Statistic.getInstance(this.getApplicationContext()).startPage(this, "cd0001", "helloPageName1",
                "uid=1&pid=2", "tl", "uids");

        Statistic.getInstance(this.getApplicationContext()).startPage(this, "cd0001", "helloPageName2",
                "fasfa=3", "tl", "uids");

        Statistic.getInstance(this.getApplicationContext()).startPage(this, null, null, null, null, null);
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * Field initializers run before onCreate, so both listeners already exist when onCreate
     * assigns them to the buttons.
     */
    View.OnClickListener onNextPageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MyProjectActivity.this, NextActivity.class);
            startActivity(intent);
        }
    };


    View.OnClickListener onCreateEventListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Statistic.getInstance(MyProjectActivity.this.getApplicationContext()).event("cd0001",
                    "helleoEvent1", "fdsfasf", "fdsfas", null);

        }
    };

}
