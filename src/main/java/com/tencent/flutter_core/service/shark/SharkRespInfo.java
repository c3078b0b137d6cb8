/*
 * Result sent back to Flutter: a return code and response bytes as integers, empty by default.
 */
package com.tencent.flutter_core.service.shark;

import java.util.ArrayList;
import java.util.List;

public class SharkRespInfo {
    int errorCode;
    List<Integer> respBuffer = new ArrayList<>();
}
