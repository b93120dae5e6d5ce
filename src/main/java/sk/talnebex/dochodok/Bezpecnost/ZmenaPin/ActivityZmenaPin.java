package sk.talnebex.dochodok.Bezpecnost.ZmenaPin;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityZmenaPin extends AppCompatActivity
{
}
