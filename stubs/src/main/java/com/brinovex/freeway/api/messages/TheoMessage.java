// Stand-in for the hosting platform's API: only what this project calls.
package com.brinovex.freeway.api.messages;

public class TheoMessage {
}
