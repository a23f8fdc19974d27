package io.github.pritavio.sqliteonweb_no_op;

public final class R {
    private R() {}
    public static final class string {
        private string() {}
        public static final int app_name = 2131689524;
    }
}
