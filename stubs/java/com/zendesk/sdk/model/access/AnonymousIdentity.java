package com.zendesk.sdk.model.access;

/**
 * Stand-in for the Zendesk SDK's anonymous identity: the name and email that the stand-in
 * support screens send to the desk with each request and use to list this person's requests.
 */
public class AnonymousIdentity {

    private final String name;
    private final String email;

    private AnonymousIdentity(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public static class Builder {

        private String name;
        private String email;

        public Builder withNameIdentifier(String name) {
            this.name = name;
            return this;
        }

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public AnonymousIdentity build() {
            return new AnonymousIdentity(name, email);
        }
    }
}
