package com.pelmelix.mnms.ironsource;

public final class R {
    private R() {}
  }
