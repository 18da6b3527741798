/*
 * Runnable that passes its stored script string to sysUtils.execScript when run.
 */
package net.ellelor.utils;

class notifyRunner implements Runnable {
    private String _str;
    
    public notifyRunner(String res) {
        _str = res;
    }
    
    
    @Override
    public void run() {
        sysUtils.execScript(_str);
    }

}
