/*
 * Runnable that evaluates a JavaScript string through the cocos2d-x bridge; sysUtils posts it to
 * the GL thread.
 */
package net.ellelor.utils;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

class scriptRunner implements Runnable {

    private String _str;
    
    public scriptRunner(String str) {
        _str = str;
    }
    
    @Override
    public void run() {
        Cocos2dxJavascriptJavaBridge.evalString(_str);      
    }

}
