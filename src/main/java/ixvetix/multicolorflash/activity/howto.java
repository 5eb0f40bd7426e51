package ixvetix.multicolorflash.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ixvetix.multicolorflash.R;

public class howto extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_howto);
    }

    // Flashlight finished when opening this screen, so back opens it again.
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Flashlight.class));
        // Finishes so this screen does not remain under the new Flashlight.
        finish();
    }
}
