// Stand-in for the Tapjoy SDK (not rebuilt here): an action a placement asks the app to take.
package com.tapjoy;

public class TJActionRequest {
}
