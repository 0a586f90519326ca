/*
 * Parses JSON text in one pass and reports what it finds as events on a JsonHandler instead of
 * building a tree. readToken turns characters into tokens, skipping whitespace, while parseValue,
 * parseObjectContent and parseArrayContent recurse over those tokens and call the handler in
 * document order. Every read goes through PositionStreamReader, whose character count gives the
 * offsets carried by thrown ParseExceptions. Handler calls made before an error are not undone, so
 * a handler may see a partial event sequence followed by an exception.
 */
package com.hcl.test.serialization.parser.json;

import java.io.BufferedReader;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.text.ParseException;

/**
 * A very simple JSON parser.
 * 
 *
 */
public class JsonParser {

    /**
     * Kinds produced by readToken; STRING and NUMBER carry a value through their own subclasses,
     * the others carry only the kind.
     */
    private enum TokenType {
        LEFT_BRACE, RIGHT_BRACE, COLON, COMMA, LEFT_BRACKET, RIGHT_BRACKET, STRING, NUMBER, TRUE, FALSE, NULL
    }

    private static class Token {
        private final TokenType type;

        public Token(TokenType type) {
            this.type = type;
        }

        public TokenType getType() {
            return this.type;
        }

        @Override
        public String toString() {
            return this.type.toString();
        }
    }

    private static class NumberToken extends Token {
        private final Number number;

        public NumberToken(Number number) {
            super(TokenType.NUMBER);
            this.number = number;
        }

        public Number getNumber() {
            return this.number;
        }
    }

    private static class StringToken extends Token {
        private final String value;

        public StringToken(String value) {
            super(TokenType.STRING);
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Counts characters consumed so parse errors can give an offset. The count changes only on
     * reads and skips; reset is passed to the wrapped reader without touching it, so
     * readNumberToken corrects the count itself.
     */
    private static class PositionStreamReader extends FilterReader {

        private int position;

        public PositionStreamReader(Reader input) {
            super(input);
        }

        @Override
        public int read() throws IOException {
            int ret = super.read();
            // End of input consumes nothing, so -1 is not counted.
            if (ret != -1) {
                this.position++;
            }
            return ret;
        }

        @Override
        public int read(char[] cbuf, int offset, int length) throws IOException {
            int ret = super.read(cbuf, offset, length);
            this.position += ret;
            return ret;
        }

        @Override
        public long skip(long n) throws IOException {
            long ret = super.skip(n);
            this.position += ret;
            return ret;
        }

        public int getPosition() {
            return this.position;
        }

    }

    /**
     * Parses a Json document by reading from the provided input stream and calling the provided handler on each
     * encountered Json entity.
     * 
     * @param is
     *            JSON encoded stream
     * @param handler
     *            Entities handler.
     * @throws ParseException
     *             On parse error.
     * @throws IOException
     *             On stream error.
     */
    public void parse(InputStream is, JsonHandler handler) throws ParseException, IOException {
        // The stream is decoded as UTF-8, and the BufferedReader supplies the mark/reset support
        // that readNumberToken uses.
        this.parse(new BufferedReader(new InputStreamReader(is, "UTF-8")), handler);
    }

    /**
     * Parses a Json document by reading from the provided reader and calling the provided handler on each encountered
     * Json entity.
     * 
     * @param reader
     *            JSON encoded stream
     * @param handler
     *            Entities handler.
     * @throws ParseException
     *             On parse error.
     * @throws IOException
     *             On stream error.
     */
    public void parse(Reader reader, JsonHandler handler) throws ParseException, IOException {
        PositionStreamReader preader = new PositionStreamReader(reader);
        // No end token is allowed here, so the document must start with a value; empty or
        // all-whitespace input ends in an EOF error.
        parseValue(preader, handler, null);
        // Input "1 2" parses the number and leaves the position at 1, then the leftover NUMBER
        // token makes the parse fail with offset 1.
        int posAtEnd = preader.getPosition();
        Token leftOver = readToken(preader);
        if (leftOver != null) {
            throw unexpectedToken(leftOver, posAtEnd);
        }
    }

    /**
     * Reads one value and sends its events, returning true. If the token is not a value but
     * matches otherToken, it returns false with no event, letting a caller accept a closing token
     * where a value could start; with null, every non-value token is an error.
     */
    private boolean parseValue(PositionStreamReader reader, JsonHandler handler, TokenType otherToken)
            throws ParseException, IOException {
        int pos = reader.getPosition();
        Token token = readToken(reader);
        if (token == null) {
            throw unexpectedEOF(reader);
        }
        switch (token.getType()) {
        case LEFT_BRACE:
            // Start and end events bracket the nested content, so the handler sees balanced pairs
            // unless parsing fails in between.
            handler.startObject();
            parseObjectContent(reader, handler);
            handler.endObject();
            break;
        case LEFT_BRACKET:
            handler.startArray();
            parseArrayContent(reader, handler);
            handler.endArray();
            break;
        case STRING:
            handler.string(((StringToken) token).getValue());
            break;
        case NUMBER:
            handler.number(((NumberToken) token).getNumber());
            break;
        case TRUE:
            handler.constant(JsonHandler.JsonConstant.TRUE);
            break;
        case FALSE:
            handler.constant(JsonHandler.JsonConstant.FALSE);
            break;
        case NULL:
            handler.constant(JsonHandler.JsonConstant.NULL);
            break;
        default:
            if (token.getType() == otherToken) {
                return false;
            }
            throw unexpectedToken(token, pos);
        }
        return true;
    }

    private void parseObjectContent(PositionStreamReader reader, JsonHandler handler)
            throws ParseException, IOException {
        Token token;
        // A closing brace right away means an empty object with no field events.
        Token nameToken = expectToken(reader, TokenType.STRING, TokenType.RIGHT_BRACE);
        if (nameToken.getType() == TokenType.RIGHT_BRACE) {
            return;
        }
        while (true) {
            // Each field is reported as startField, then the events of its value, then endField.
            handler.startField(((StringToken) nameToken).getValue());
            expectToken(reader, TokenType.COLON);
            parseValue(reader, handler, null);
            handler.endField();
            token = expectToken(reader, TokenType.RIGHT_BRACE, TokenType.COMMA);
            if (token.getType() == TokenType.RIGHT_BRACE) {
                return;
            }
            // After a comma only a string is allowed, so a trailing comma as in {"a":1,} is
            // rejected.
            nameToken = expectToken(reader, TokenType.STRING);
        }
    }

    private void parseArrayContent(PositionStreamReader reader, JsonHandler handler)
            throws ParseException, IOException {
        // Passing RIGHT_BRACKET lets "[]" end here with no value event; "[1,]" still fails because
        // later values are parsed with no such allowance.
        if (!parseValue(reader, handler, TokenType.RIGHT_BRACKET)) {
            return;
        }
        while (true) {
            Token token = expectToken(reader, TokenType.COMMA, TokenType.RIGHT_BRACKET);
            if (token.getType() == TokenType.RIGHT_BRACKET) {
                break;
            }
            parseValue(reader, handler, null);
        }
    }

    /**
     * Returns the next token if its kind is among types, otherwise throws with the offset taken
     * before scanning, which is before any skipped whitespace; end of input is always an error
     * here.
     */
    private static Token expectToken(PositionStreamReader reader, TokenType... types)
            throws ParseException, IOException {
        int pos = reader.getPosition();
        Token token = readToken(reader);
        if (token == null) {
            throw unexpectedEOF(reader);
        }
        for (TokenType type : types) {
            if (token.getType() == type) {
                return token;
            }
        }
        throw unexpectedToken(token, pos);
    }

    /**
     * Returns null only at end of input; otherwise the first non-whitespace character picks the
     * token kind, and literals, strings and numbers read their remaining characters from the same
     * reader.
     */
    private static Token readToken(PositionStreamReader reader) throws ParseException, IOException {
        int r;
        while (true) {
            r = reader.read();
            switch (r) {
            case -1:
                return null;
            // Space, tab, line feed and carriage return are the only characters skipped between
            // tokens.
            case 0x20:
            case 0x09:
            case 0x0A:
            case 0x0D:
                continue;
            case '{':
                return new Token(TokenType.LEFT_BRACE);
            case '}':
                return new Token(TokenType.RIGHT_BRACE);
            case ':':
                return new Token(TokenType.COLON);
            case ',':
                return new Token(TokenType.COMMA);
            case '[':
                return new Token(TokenType.LEFT_BRACKET);
            case ']':
                return new Token(TokenType.RIGHT_BRACKET);
            case 't':
                return readTrueToken(reader);
            case 'f':
                return readFalseToken(reader);
            case 'n':
                return readNullToken(reader);
            case '"':
                return readStringToken(reader);
            case '-':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                return readNumberToken((char) r, reader);
            default:
                throw unexpectedChar(reader);
            }
        }
    }

    /**
     * Checks the rest of a keyword character by character, so "tru" at end of input is an EOF
     * error and "trux" an unexpected-character error; whatever follows the keyword is left for the
     * next token.
     */
    private static void expectChars(PositionStreamReader reader, String chars) throws ParseException, IOException {
        for (int i = 0; i < chars.length(); i++) {
            int c = reader.read();
            if (c == -1) {
                throw unexpectedEOF(reader);
            }
            if (c != chars.charAt(i)) {
                throw unexpectedChar(reader);
            }
        }
    }

    protected static ParseException unexpectedToken(Token token, int position) {
        return new UnexpectedTokenException(position, token.toString());
    }

    protected static ParseException unexpectedChar(PositionStreamReader reader) {
        // The offending character has already been consumed, so one is subtracted to point at it.
        int position = reader.getPosition() - 1;
        return new ParseException("Unexpected character at offset " + position, position);
    }

    protected static ParseException unexpectedEOF(PositionStreamReader reader) {
        return new UnexpectedEOFException(reader.getPosition());
    }

    private static Token readTrueToken(PositionStreamReader reader) throws ParseException, IOException {
        expectChars(reader, "rue");
        return new Token(TokenType.TRUE);
    }

    private static Token readFalseToken(PositionStreamReader reader) throws ParseException, IOException {
        expectChars(reader, "alse");
        return new Token(TokenType.FALSE);
    }

    private static Token readNullToken(PositionStreamReader reader) throws ParseException, IOException {
        expectChars(reader, "ull");
        return new Token(TokenType.NULL);
    }

    /**
     * Called after the opening quote; collects characters up to an unescaped quote, decoding
     * escapes. Characters other than quote and backslash, control characters included, are copied
     * as they are.
     */
    private static StringToken readStringToken(PositionStreamReader reader) throws ParseException, IOException {
        StringBuilder sb = new StringBuilder();
        int r;

        while (true) {
            r = reader.read();
            switch (r) {
            case -1:
                throw unexpectedEOF(reader);
            case '"':
                return new StringToken(sb.toString());
            case '\\':
                sb.append(readEscapedChar(reader));
                break;
            default:
                sb.append((char) r);
            }
        }
    }

    private static char readEscapedChar(PositionStreamReader reader) throws ParseException, IOException {
        int r = reader.read();

        switch (r) {
        case -1:
            throw unexpectedEOF(reader);
        case '"':
            return '"';
        case '\\':
            return '\\';
        case '/':
            return '/';
        case 'b':
            return '\b';
        case 'r':
            return '\r';
        case 'n':
            return '\n';
        case 'f':
            return '\f';
        case 't':
            return '\t';
        case 'u':
            return readUnicode(reader);
        default:
            throw unexpectedChar(reader);
        }
    }

    private static char readUnicode(PositionStreamReader reader) throws ParseException, IOException {
        int v = 0;

        for (int i = 0; i < 4; i++) {
            v = (v << 4) + readHexaDigit(reader);
        }
        return (char) v;
    }

    private static int readHexaDigit(PositionStreamReader reader) throws ParseException, IOException {
        int c = reader.read();

        if (c == -1) {
            throw unexpectedEOF(reader);
        }
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        throw unexpectedChar(reader);
    }

    /**
     * Collects the first character plus each following character that can occur in a number, then
     * lets BigDecimal decide validity. For "12.5e3," it gathers "12.5e3", stops at the comma and
     * yields 12500; a run such as "1-2" is gathered whole and rejected with the offset of its
     * first character.
     */
    private static NumberToken readNumberToken(char firstChar, PositionStreamReader reader)
            throws ParseException, IOException {
        int posAtStart = reader.getPosition() - 1;
        StringBuilder sb = new StringBuilder();
        sb.append(firstChar);

        int r;
        while (true) {
            // Marking before each read lets the stop character be pushed back with reset, so the
            // next readToken sees it.
            reader.mark(1);
            r = reader.read();
            switch (r) {
            case '-':
            case '+':
            case '.':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case 'E':
            case 'e':
                sb.append((char) r);
                break;
            default:
                reader.reset();
                if (r != -1) {
                    // Reset rewinds the wrapped reader but not this counter, so the count is
                    // corrected here; at end of input read counted nothing, so nothing is undone.
                    reader.position--;
                }
                try {
                    BigDecimal n = new BigDecimal(sb.toString());
                    return new NumberToken(n);
                } catch(NumberFormatException e) {
                    throw new ParseException(e.getMessage(), posAtStart);
                }
            }
        }
    }
}
