package com.hcl.test.serialization.internal;

import com.hcl.test.serialization.presentation.IPresenter;

import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * This XML serializer writes each element on its own line, indented by its depth. An element that
 * holds text keeps it on its line, so the text reads back unchanged.
 */
public class IndentedXmlSerializer extends XmlSerializer {
   private static final String INDENT = "  ";

   /**
    * Constructs a serializer for the given root presenter.
    * @param presenter the presenter that alone or through one or more tree presenters knows how to
    *            present objects managed by this serializer as nodes.
    */
   public IndentedXmlSerializer(IPresenter presenter) {
      super(presenter);
   }

   @Override
   protected void doWwrite(Object root, Writer writer) throws XMLStreamException {
      XMLOutputFactory factory = XMLOutputFactory.newInstance();
      factory.setProperty(XMLOutputFactory.IS_REPAIRING_NAMESPACES, Boolean.FALSE);
      XMLStreamWriter xmlWriter = factory.createXMLStreamWriter(writer);

      writeDocument(root, (XMLStreamWriter) Proxy.newProxyInstance(XMLStreamWriter.class.getClassLoader(),
         new Class<?>[] { XMLStreamWriter.class }, new Indenter(xmlWriter)));
   }

   /**
    * Passes every call on to the underlying writer, and writes a line break and the indentation
    * before each start tag, and before each end tag of an element that holds child elements.
    */
   private static class Indenter implements InvocationHandler {
      private static final int EMPTY = 0;
      private static final int CHILDREN = 1;
      private static final int TEXT = 2;

      private final XMLStreamWriter writer;
      /** What each open element holds so far, the innermost first. */
      private final Deque<Integer> open = new ArrayDeque<>();

      public Indenter(XMLStreamWriter writer) {
         this.writer = writer;
      }

      @Override
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
         String name = method.getName();
         if (name.equals("writeStartElement") || name.equals("writeEmptyElement")) {
            // No line break goes into an element that holds text.
            if (open.isEmpty() || open.peek() != TEXT) {
               if (!open.isEmpty())
                  setState(CHILDREN);
               newLine(open.size());
            }
         } else if (name.equals("writeEndElement")) {
            if (open.pop() == CHILDREN)
               newLine(open.size());
         } else if (name.equals("writeCharacters") || name.equals("writeCData") || name.equals("writeEntityRef")) {
            if (!open.isEmpty())
               setState(TEXT);
         }
         Object ret;
         try {
            ret = method.invoke(writer, args);
         } catch (InvocationTargetException e) {
            throw e.getCause();
         }
         if (name.equals("writeStartElement"))
            open.push(EMPTY);
         return ret;
      }

      private void setState(int state) {
         open.pop();
         open.push(state);
      }

      private void newLine(int depth) throws XMLStreamException {
         StringBuilder sb = new StringBuilder("\n");
         for (int i = 0; i < depth; i++)
            sb.append(INDENT);
         writer.writeCharacters(sb.toString());
      }
   }
}
