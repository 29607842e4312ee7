/* Stand-in for the Vungle SDK's AdConfig: play options; the engine passes none (null). */
package com.vungle.warren;

public class AdConfig {
}
