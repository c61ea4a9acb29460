// Stand-in for Sentry (io.sentry.Breadcrumb): one breadcrumb, stamped when made.
package io.sentry;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Breadcrumb {
    public final Date timestamp = new Date();
    public final Map<String, Object> data = new LinkedHashMap<>();
    public String message;
    public String category;
    public String type;
    public SentryLevel level;
}
