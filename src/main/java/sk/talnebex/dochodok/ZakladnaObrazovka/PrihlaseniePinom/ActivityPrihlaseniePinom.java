package sk.talnebex.dochodok.ZakladnaObrazovka.PrihlaseniePinom;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityPrihlaseniePinom extends AppCompatActivity
{
}
