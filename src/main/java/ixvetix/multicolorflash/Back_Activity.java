package ixvetix.multicolorflash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.AppGridAdapter;

/**
 * Exit screen reached from the rating flow: shows the promoted apps held in MainActivity's static
 * lists, closes the app on yes, and returns to MainActivity on no or back.
 */
public class Back_Activity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        GridView app_grid = findViewById(R.id.splash_app);
        // The grid shows whatever MainActivity's static lists hold when this screen is created.
        app_grid.setAdapter(new AppGridAdapter(this, MainActivity.appUrls, MainActivity.appImages,
                MainActivity.appNames));

        findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes this screen and every activity below it in the task.
                finishAffinity();
            }
        });
        findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back, and the no button, always open a new MainActivity and close this screen.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
