/*
 * Checked exception with an optional message; without one, getMessage returns null.
 */
package com.fendedex.model;

final class AdException extends Exception {

    private static final long serialVersionUID = 1L;
    public AdException(){

    }
    public AdException(final String message){
        super(message);
    }

}
