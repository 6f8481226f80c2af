/*
 * An empty package-private class with no fields, methods or behaviour.
 */
package com.getui.gs.sdk;

class EmptyHolder {
}
