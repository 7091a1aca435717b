/*
 * Resolves a protobuf enum number to its TypeSystem.Value.Escaping constant by delegating to that
 * enum's valueOf.
 */
package com.google.analytics.midtier.proto.containertag;

import com.google.tagmanager.protobuf.Internal;

final class c implements Internal.EnumLiteMap {
   @Override
   public final Internal.EnumLite findValueByNumber(int number) {
      return TypeSystem.Value.Escaping.valueOf(number);
   }
}
