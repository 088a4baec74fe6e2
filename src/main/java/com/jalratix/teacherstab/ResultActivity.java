package com.jalratix.teacherstab;

import android.support.v7.app.AppCompatActivity;

public class ResultActivity extends AppCompatActivity { }
