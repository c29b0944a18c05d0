/*
 * Stand-in for the Bravovia SDK's ConsentData (io.bravovia.consent.models.ConsentData): the person's
 * answer to the consent request.
 */
package io.bravovia.consent.models;

public final class ConsentData {

    private final boolean granted;

    public ConsentData(boolean granted) {
        this.granted = granted;
    }

    public boolean getGranted() {
        return granted;
    }
}
