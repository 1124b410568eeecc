/* Stand-in for the PlayPhone PSGN SDK (a billing service), which is not part of this project. */
package com.playphone.psgn;

import java.util.HashMap;

public interface PSGNHandler {
    void onComplete(HashMap<String, Object> values);

    void onFail(HashMap<String, Object> values);
}
