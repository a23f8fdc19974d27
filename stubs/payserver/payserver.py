#!/usr/bin/env python3
"""Stand-in pay server for the app's pay module (io.github.pritavio.pay).

It stands in for the payment back end that PaySDK reaches at its fixed base URL
http://pay.sdkhost.example/ . It plays a shop where nothing is ever paid:

  GET /api/price?appId=<pkg>                          -> {"price": 6.0}
  GET /api/order/create?appId=<pkg>                   -> {"orderId": "<new id each time>"}
  GET /api/order/query?orderId=<id>                   -> {"isPay": false, "activeCode": null}
  GET /api/active?activeCode=&deviceId=&appId=        -> {"code": 1, "deviceId": null, ...}
  GET /api/active/status?activeCode=&deviceId=&appId= -> {"code": 1, "deviceId": null, ...}
  GET /showpay?appId=<pkg>&orderId=<id>               -> HTML page: payment is not available

No order is ever paid, every activation code is refused (code 1; 0 would mean
accepted) and every activation status is inactive. It holds no keys and
knows no valid codes.

Usage:  python3 payserver.py [PORT]      (PORT defaults to 80, which needs root)
It listens on every interface of this machine. Point the host name at it with
a hosts entry, e.g. "127.0.0.1 pay.sdkhost.example" in /etc/hosts.
Standard library only.
"""

import html
import json
import sys
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PRICE = 6.0
REFUSED = 1  # any non-zero code: refused / inactive (2 would mean "used on another device")


def new_order_id():
    return uuid.uuid4().hex[:20]


def refuse(query):
    return {"code": REFUSED, "deviceId": None,
            "message": "activation is not available on this stand-in server"}


ROUTES = {
    "/api/price": lambda q: {"price": PRICE},
    "/api/order/create": lambda q: {"orderId": new_order_id()},
    "/api/order/query": lambda q: {"isPay": False, "activeCode": None},
    "/api/active": refuse,
    "/api/active/status": refuse,
}

SHOWPAY_PAGE = """<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>Payment not available</title>
</head>
<body style="font-family: sans-serif; margin: 2em;">
<h1>Payment is not available here</h1>
<p>This is a stand-in pay server. It cannot take payments, and no order
placed here will ever be paid.</p>
<p>Order: {order}<br>App: {app}</p>
<p>Press Back to return to the app.</p>
</body>
</html>
"""


class Handler(BaseHTTPRequestHandler):
    server_version = "PayStandIn/1.0"

    def _send(self, status, content_type, body):
        data = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.send_header("Cache-Control", "no-store")
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def _send_json(self, status, obj):
        self._send(status, "application/json; charset=utf-8", json.dumps(obj))

    def do_GET(self):
        parts = urlsplit(self.path)
        path = parts.path.rstrip("/") or "/"
        query = {k: v[0] for k, v in parse_qs(parts.query).items()}

        if path == "/showpay":
            page = SHOWPAY_PAGE.format(order=html.escape(query.get("orderId", "")),
                                       app=html.escape(query.get("appId", "")))
            self._send(200, "text/html; charset=utf-8", page)
            return

        route = ROUTES.get(path)
        if route is None:
            self._send_json(404, {"code": 404, "message": "unknown path " + path})
            return
        self._send_json(200, route(query))

    do_HEAD = do_GET

    def do_POST(self):
        self._send_json(405, {"code": 405, "message": "only GET is served"})


def main():
    port = 80
    if len(sys.argv) > 1:
        try:
            port = int(sys.argv[1])
        except ValueError:
            sys.exit("usage: payserver.py [PORT]")
    server = ThreadingHTTPServer(("", port), Handler)
    print("pay stand-in listening on port %d (Ctrl-C to stop)" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
