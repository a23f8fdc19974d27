#!/usr/bin/env python3
"""Stand-in pay server for the app's pay module (io.github.pritavio.pay).

It stands in for the payment back end that PaySDK reaches at its fixed base URL
http://pay.sdkhost.example/ and plays a shop where nothing is ever paid:

  GET /api/price?appId=<pkg>                          -> {"price": 6.0}
  GET /api/order/create?appId=<pkg>                   -> {"orderId": "<new id each time>"}
  GET /api/order/query?orderId=<id>                   -> {"isPay": false, "activeCode": null}
  GET /api/active?activeCode=&deviceId=&appId=        -> {"code": 1, "deviceId": null}
  GET /api/active/status?activeCode=&deviceId=&appId= -> {"code": 1, "deviceId": null}
  GET /showpay?appId=<pkg>&orderId=<id>               -> a page: payment is not available

Every activation code is refused (code 1; 0 would mean accepted) and every
activation status is inactive. It holds no keys and knows no valid codes.
Each request is logged on stderr.

Usage:  python3 payserver.py [PORT]      (PORT defaults to 80, which needs root)
Point the host name at this machine with a hosts entry, e.g.
"127.0.0.1 pay.sdkhost.example". Standard library only.
"""

import html
import json
import sys
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

REFUSED = {"code": 1, "deviceId": None}

ROUTES = {
    "/api/price": lambda q: {"price": 6.0},
    "/api/order/create": lambda q: {"orderId": uuid.uuid4().hex[:20]},
    "/api/order/query": lambda q: {"isPay": False, "activeCode": None},
    "/api/active": lambda q: REFUSED,
    "/api/active/status": lambda q: REFUSED,
}

SHOWPAY_PAGE = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>Payment not available</title></head>
<body><h1>Payment is not available here</h1>
<p>This is a stand-in pay server: no order placed here is ever paid.</p>
<p>Order: {order}</p><p>Press Back to return to the app.</p></body></html>
"""


class Handler(BaseHTTPRequestHandler):

    def _send(self, status, content_type, body):
        data = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        parts = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(parts.query).items()}
        if parts.path == "/showpay":
            page = SHOWPAY_PAGE.format(order=html.escape(query.get("orderId", "")))
            self._send(200, "text/html; charset=utf-8", page)
        elif parts.path in ROUTES:
            self._send(200, "application/json", json.dumps(ROUTES[parts.path](query)))
        else:
            self._send(404, "application/json", json.dumps({"code": 404}))


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
    server = ThreadingHTTPServer(("", port), Handler)
    print("pay stand-in listening on port %d" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
