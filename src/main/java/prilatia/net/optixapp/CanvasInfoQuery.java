// Written by hand in the form Apollo Android 2.5's Java codegen gives (apollo-compiler is not
// served here), with only the fields the app reads.
package prilatia.net.optixapp;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.internal.InputFieldMarshaller;
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer;
import com.apollographql.apollo.api.internal.QueryDocumentMinifier;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.api.internal.ResponseWriter;
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

public final class CanvasInfoQuery implements Query<CanvasInfoQuery.Data, CanvasInfoQuery.Data, CanvasInfoQuery.Variables> {
  public static final String OPERATION_ID = "5f52e03b1af7d585986e2d81fc588e8e6c3c28b7ec0bef08e844f5d4e97a8706";

  /**
   * Minified once at class load. Its selection set asks for four fields, matching the four entries
   * of AppCanvase.$responseFields that the mapper reads by index.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query CanvasInfo($organization_id: String!) { appCanvases(organization_id: $organization_id) { type title icon_url url } }");

  /**
   * name() returns this lambda; its string equals the operation name inside QUERY_DOCUMENT.
   */
  public static final OperationName OPERATION_NAME = () -> "CanvasInfo";

  private final CanvasInfoQuery.Variables variables;

  /**
   * The variable is declared non-null in the document, so a null id is refused here, before
   * Variables is built.
   */
  public CanvasInfoQuery(String organization_id) {
    Utils.checkNotNull(organization_id, "organization_id == null");
    variables = new CanvasInfoQuery.Variables(organization_id);
  }

  @Override public String operationId() { return OPERATION_ID; }

  @Override public String queryDocument() { return QUERY_DOCUMENT; }

  /**
   * Raw and wrapped data are the same type here, so no conversion happens.
   */
  @Override public CanvasInfoQuery.Data wrapData(CanvasInfoQuery.Data data) { return data; }

  @Override public CanvasInfoQuery.Variables variables() { return variables; }

  /**
   * A fresh Mapper on each call; it holds one AppCanvase.Mapper that serves every list element.
   */
  @Override public ResponseFieldMapper<CanvasInfoQuery.Data> responseFieldMapper() { return new Data.Mapper(); }

  public static Builder builder() { return new Builder(); }

  @Override public OperationName name() { return OPERATION_NAME; }

  @Override
  public Response<CanvasInfoQuery.Data> parse(BufferedSource source, ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Every parse overload ends here: the ByteString ones wrap their bytes in an okio Buffer, and
    // the one-argument ones supply ScalarTypeAdapters.DEFAULT.
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @Override
  public Response<CanvasInfoQuery.Data> parse(ByteString byteString, ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Wrapping lets the BufferedSource overload read the bytes.
    return parse(new Buffer().write(byteString), scalarTypeAdapters);
  }

  @Override public Response<CanvasInfoQuery.Data> parse(BufferedSource source) throws IOException {
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  @Override public Response<CanvasInfoQuery.Data> parse(ByteString byteString) throws IOException {
    return parse(byteString, ScalarTypeAdapters.DEFAULT);
  }

  @Override public ByteString composeRequestBody(ScalarTypeAdapters scalarTypeAdapters) {
    // Defaults: automatic persisted queries off, query document included in the body.
    return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters);
  }

  @Override public ByteString composeRequestBody() {
    return OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument, ScalarTypeAdapters scalarTypeAdapters) {
    // Used by callers that choose both flags; the two shorter overloads fix them to false and
    // true.
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  public static final class Builder {
    private String organization_id;

    Builder() {
    }

    public Builder organization_id(String organization_id) {
      this.organization_id = organization_id;
      return this;
    }

    /**
     * Passes whatever was set, including null when organization_id was never called, to the
     * constructor, which throws on null.
     */
    public CanvasInfoQuery build() {
      return new CanvasInfoQuery(organization_id);
    }
  }

  /**
   * The single variable is kept twice: as a field for marshaller() and in valueMap for callers.
   */
  public static final class Variables extends Operation.Variables {
    private final String organization_id;

    /**
     * Insertion order is kept, so valueMap lists the variables as added; transient keeps the map
     * out of Java serialization.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(String organization_id) {
      this.organization_id = organization_id;
      this.valueMap.put("organization_id", organization_id);
    }

    /**
     * Callers get a read-only view; the map is only filled in the constructor.
     */
    @Override public Map<String, Object> valueMap() { return Collections.unmodifiableMap(valueMap); }

    @Override public InputFieldMarshaller marshaller() {
      // Writes the variable under its document name when the request body is composed.
      return writer -> writer.writeString("organization_id", organization_id);
    }
  }

  public static class Data implements Operation.Data {
    /**
     * appCanvases passes $organization_id as a variable reference rather than a literal, and the
     * true flag marks the list optional, so appCanvases() may return null.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forList("appCanvases", "appCanvases", new UnmodifiableMapBuilder<String, Object>(1)
        .put("organization_id", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "organization_id")
          .build())
        .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Holds whatever readList produced or a caller passed; the constructor makes no null check.
     */
    final List<AppCanvase> appCanvases;

    public Data(List<AppCanvase> appCanvases) {
      this.appCanvases = appCanvases;
    }

    public List<AppCanvase> appCanvases() { return this.appCanvases; }

    @Override public ResponseFieldMarshaller marshaller() {
      // Each element is written as a nested object through its own marshaller.
      return writer -> writer.writeList($responseFields[0], appCanvases, (ResponseWriter.ListWriter<AppCanvase>) (items, listItemWriter) -> {
        for (AppCanvase item : items) {
          listItemWriter.writeObject(item.marshaller());
        }
      });
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      final AppCanvase.Mapper appCanvaseFieldMapper = new AppCanvase.Mapper();

      @Override public Data map(ResponseReader reader) {
        // readList calls the lambda once per element, and readObject hands each element's reader
        // to the shared AppCanvase mapper.
        final List<AppCanvase> appCanvases = reader.readList($responseFields[0], (ResponseReader.ListReader<AppCanvase>) listItemReader ->
            listItemReader.readObject((ResponseReader.ObjectReader<AppCanvase>) appCanvaseFieldMapper::map));
        return new Data(appCanvases);
      }
    }
  }

  public static class AppCanvase {
    /**
     * Only type is required. The array order is the index order used by both the marshaller and
     * the Mapper, so the three must change together.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("type", "type", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("title", "title", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("icon_url", "icon_url", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("url", "url", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final String type;
    final String title;
    final String icon_url;
    final String url;

    public AppCanvase(String type, String title, String icon_url, String url) {
      // checkNotNull returns the value it checked, so the field is validated and stored in one
      // step; the other three fields may be null.
      this.type = Utils.checkNotNull(type, "type == null");
      this.title = title;
      this.icon_url = icon_url;
      this.url = url;
    }

    public String type() { return this.type; }

    public String title() { return this.title; }

    public String icon_url() { return this.icon_url; }

    public String url() { return this.url; }

    public ResponseFieldMarshaller marshaller() {
      return writer -> {
        // Fields are written in the same index order they are read.
        writer.writeString($responseFields[0], type);
        writer.writeString($responseFields[1], title);
        writer.writeString($responseFields[2], icon_url);
        writer.writeString($responseFields[3], url);
      };
    }

    public static final class Mapper implements ResponseFieldMapper<AppCanvase> {
      @Override public AppCanvase map(ResponseReader reader) {
        // A null type read here reaches the constructor's check and makes mapping of the whole
        // response fail.
        final String type = reader.readString($responseFields[0]);
        final String title = reader.readString($responseFields[1]);
        final String icon_url = reader.readString($responseFields[2]);
        final String url = reader.readString($responseFields[3]);
        return new AppCanvase(type, title, icon_url, url);
      }
    }
  }
}
