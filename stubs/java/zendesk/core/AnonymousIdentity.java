// Stand-in for the Zendesk help-desk SDK (not served): an anonymous identity, with an optional
// email.
package zendesk.core;

public class AnonymousIdentity implements Identity {

    public static class Builder {

        public Builder withEmailIdentifier(String email) {
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity();
        }
    }
}
