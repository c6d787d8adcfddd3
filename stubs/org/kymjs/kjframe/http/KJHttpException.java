// Stand-in for KJFrame's KJHttpException (not served by Maven Central): the checked exception named
// in the app's API throws clauses.
package org.kymjs.kjframe.http;

public class KJHttpException extends Exception {
}
