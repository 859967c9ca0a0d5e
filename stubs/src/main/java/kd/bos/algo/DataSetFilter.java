// Stand-in for the host platform's API: the condition language of DataSet.filter. It knows
// comparisons (=, !=, <>, >, >=, <, <=) with number or 'string' literals, IN (...), IS [NOT] NULL,
// AND, OR and parentheses, keywords in any case. A null operand makes a comparison false.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.standin.Values;

final class DataSetFilter {

    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(?:('(?:[^']|'')*')|(-?\\d+(?:\\.\\d+)?)|([A-Za-z_][A-Za-z0-9_.]*)|(<>|!=|>=|<=|=|>|<|\\(|\\)|,))");

    private final List<String> tokens = new ArrayList<>();
    private int pos;
    private RowMeta meta;
    private Object[] row;

    DataSetFilter(String expression) {
        Matcher matcher = TOKEN.matcher(expression);
        int end = 0;
        while (matcher.find() && matcher.start() == end) {
            tokens.add(matcher.group().trim());
            end = matcher.end();
        }
        if (!expression.substring(end).trim().isEmpty()) {
            throw new IllegalArgumentException("Cannot parse filter: " + expression);
        }
    }

    boolean test(RowMeta meta, Object[] row) {
        this.meta = meta;
        this.row = row;
        this.pos = 0;
        boolean result = or();
        if (pos != tokens.size()) {
            throw new IllegalArgumentException("Unexpected '" + tokens.get(pos) + "' in filter " + tokens);
        }
        return result;
    }

    private boolean or() {
        boolean result = and();
        while (keyword("or")) {
            boolean next = and();
            result = result || next;
        }
        return result;
    }

    private boolean and() {
        boolean result = condition();
        while (keyword("and")) {
            boolean next = condition();
            result = result && next;
        }
        return result;
    }

    private boolean condition() {
        if (symbol("(")) {
            boolean result = or();
            expect(")");
            return result;
        }
        Object value = row[meta.getFieldIndex(tokens.get(pos++))];
        if (keyword("is")) {
            boolean not = keyword("not");
            if (!keyword("null")) {
                throw new IllegalArgumentException("Expected NULL in filter " + tokens);
            }
            return not == (value != null);
        }
        if (keyword("in")) {
            expect("(");
            boolean found = false;
            do {
                Object literal = literal();
                found |= value != null && Values.compare(value, literal) == 0;
            } while (symbol(","));
            expect(")");
            return found;
        }
        String op = tokens.get(pos++);
        Object literal = literal();
        if (value == null) {
            return false;
        }
        return Values.holds(op, Values.compare(value, literal));
    }

    private Object literal() {
        String token = tokens.get(pos++);
        if (token.startsWith("'")) {
            return token.substring(1, token.length() - 1).replace("''", "'");
        }
        return new BigDecimal(token);
    }

    private boolean keyword(String word) {
        if (pos < tokens.size() && tokens.get(pos).toLowerCase(Locale.ROOT).equals(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private boolean symbol(String symbol) {
        if (pos < tokens.size() && tokens.get(pos).equals(symbol)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String symbol) {
        if (!symbol(symbol)) {
            throw new IllegalArgumentException("Expected '" + symbol + "' in filter " + tokens);
        }
    }
}
