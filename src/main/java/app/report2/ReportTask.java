/*
 * Report task contract: getUrl builds the request, send returns success.
 */
package app.report2;

public abstract class ReportTask {

    public abstract String getUrl();

    public abstract boolean send();
}
