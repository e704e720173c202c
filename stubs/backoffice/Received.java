// Local stand-in for the app's SOAP back office (which cannot be had here): one request the
// stand-in received, kept so that tests can see what the app sent.
package backoffice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * One operation the app sent: its name and its leaf values by path below the operation element,
 * e.g. "session/SessionID", "placeId", "positions/Positions/Position_v2/Lon" (a repeated path gets
 * "#2", "#3", ... appended). A nil value is kept as null. For the plain GET the keys are the query
 * parameters (SID, Dt, Long, Lat).
 */
public final class Received {

    public final String op;
    public final Map<String, String> params;
    /** The raw request: the SOAP envelope, or the GET's query string. */
    public final String raw;
    /** The request's operation element (null for the GET). */
    final Element body;

    Received(String op, Map<String, String> params, String raw, Element body) {
        this.op = op;
        this.params = Collections.unmodifiableMap(params);
        this.raw = raw;
        this.body = body;
    }

    /** The first value whose path is name or ends with "/" + name (case-insensitive), else null. */
    public String get(String name) {
        List<String> all = getAll(name);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Every value whose path (without a "#n" suffix) is name or ends with "/" + name. */
    public List<String> getAll(String name) {
        List<String> values = new ArrayList<>();
        String wanted = name.toLowerCase();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey().replaceFirst("#\\d+$", "").toLowerCase();
            if (key.equals(wanted) || key.endsWith("/" + wanted)) {
                values.add(entry.getValue());
            }
        }
        return values;
    }

    @Override
    public String toString() {
        return op + params;
    }
}
