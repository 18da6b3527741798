/*
 * Timer task that sends its script from the Timer thread to the GL thread through
 * sysUtils.execScript.
 */
package net.ellelor.utils;

import java.util.TimerTask;

class scriptTask extends TimerTask
{

    private String _str;
    
    public scriptTask(String str) {
        _str = str;
        
    }
    @Override
    public void run() {
        sysUtils.execScript(_str);
        
    };

    
}
