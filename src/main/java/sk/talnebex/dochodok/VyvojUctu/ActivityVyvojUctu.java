package sk.talnebex.dochodok.VyvojUctu;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityVyvojUctu extends AppCompatActivity
{
}
