package sk.talnebex.dochodok.AktivaciaAplikacie.ObnovenieHeslaPostou;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityObnovenieHeslaPostou extends AppCompatActivity
{
}
