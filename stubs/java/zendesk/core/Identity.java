// Stand-in for the Zendesk help-desk SDK (not served): the user identity given to Zendesk.
package zendesk.core;

public interface Identity {
}
