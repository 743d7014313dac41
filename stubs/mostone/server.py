#!/usr/bin/env python3
"""Stand-in for the Mostone open-platform server (the share SDK's /ts and /appInfo).

The real server holds the apps registered on the Mostone open platform. This one serves the apps of a
data file (apps.json beside it) on 127.0.0.1:
  GET /ts?ak=KEY...             -> {"code":200,"data":{"ts":<ms>,"cv":<config version>}}
  GET /appInfo?ts&ak&os&sv&sign -> the app's registered config, when sign = md5("ak=..&os=..&sv=..&ts=..")
Unknown app keys answer code 404, bad signs code 401. Each request is printed on a line of its own.

    python3 stubs/mostone/server.py [--port 8765] [--apps stubs/mostone/apps.json]
"""
import argparse
import hashlib
import json
import os
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit


def load_apps(path):
    with open(path, encoding="utf-8") as f:
        return {app["appKey"]: app for app in json.load(f)["apps"]}


def answer(apps, path, query):
    app = apps.get(query.get("ak", ""))
    if path not in ("/ts", "/appInfo"):
        return 404, {"code": 404, "msg": "no such api"}
    if app is None:
        return 200, {"code": 404, "msg": "unknown app key"}
    if path == "/ts":
        return 200, {"code": 200, "msg": "ok", "data": {"ts": int(time.time() * 1000), "cv": app["cv"]}}
    signed = "ak=%s&os=%s&sv=%s&ts=%s" % tuple(query.get(k, "") for k in ("ak", "os", "sv", "ts"))
    if query.get("sign", "") != hashlib.md5(signed.encode("utf-8")).hexdigest():
        return 200, {"code": 401, "msg": "bad sign"}
    data = {k: app[k] for k in ("appName", "icon", "cv", "issp", "android", "ios") if k in app}
    return 200, {"code": 200, "msg": "ok", "data": data}


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8765, help="0 picks a free port")
    parser.add_argument("--apps", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "apps.json"))
    args = parser.parse_args()
    apps = load_apps(args.apps)

    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            url = urlsplit(self.path)
            query = {k: v[0] for k, v in parse_qs(url.query).items()}
            status, body = answer(apps, url.path, query)
            payload = json.dumps(body, ensure_ascii=False).encode("utf-8")
            self.send_response(status)
            self.send_header("Content-Type", "application/json; charset=utf-8")
            self.send_header("Content-Length", str(len(payload)))
            self.end_headers()
            self.wfile.write(payload)
            print("GET %s %s -> %s" % (url.path, url.query, body["code"]), flush=True)

        def log_message(self, *args):
            pass

    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
