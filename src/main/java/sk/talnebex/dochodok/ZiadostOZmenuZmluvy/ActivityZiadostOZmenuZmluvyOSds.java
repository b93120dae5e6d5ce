package sk.talnebex.dochodok.ZiadostOZmenuZmluvy;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityZiadostOZmenuZmluvyOSds extends AppCompatActivity
{
    public static Activity aActivity;
}
