/*
 * Shows a start screen with two choices, each of which opens KazhuActivity and closes this screen.
 * Only the "havecard" choice adds a true "isfirstkabao" extra. The back key takes the same path as
 * the "nocard" choice.
 */
package com.bravanor.kazhu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravanor.kazhu.R;

public class GuideActivity extends BaseActivity{

    RelativeLayout havecard;
    RelativeLayout nocard;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startcard);
        this.havecard=(RelativeLayout) findViewById(R.id.havecard);
        this.nocard=(RelativeLayout)findViewById(R.id.nocard);
        havecard.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // This is the only path that sets "isfirstkabao". The "nocard" button and the back
                // key start KazhuActivity without it, so the receiving screen can tell the two
                // choices apart.
                Intent intent=new Intent(mContext, KazhuActivity.class);
                intent.putExtra("isfirstkabao", true);
                startActivity(intent);
                finish();
            }
        });
        nocard.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,KazhuActivity.class));
                GuideActivity.this.finish();
            }
        });
        
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back key-down leaves for KazhuActivity; other keys keep their default handling.
        boolean handled = super.onKeyDown(keyCode, event);
        // A repeat count of zero means a held back key launches KazhuActivity once, not once per
        // auto-repeat.
        if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN && event.getRepeatCount()==0){
            startActivity(new Intent(mContext,KazhuActivity.class));
            GuideActivity.this.finish();
        }
        
        // Back always reports the event as consumed, whatever the superclass returned. For other
        // keys, the superclass result decides.
        return keyCode==KeyEvent.KEYCODE_BACK || handled;
    }
}
