/*
 * Declares a final class with an empty body and no members.
 */
package com.daldalix.cuponescaner.commons.fcm;

public final class FcmConstants {
}
