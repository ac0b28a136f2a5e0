#!/usr/bin/env python3
"""Stand-in for the edge hub's HTTPS bind endpoint, for tests and the example.

POST /modules/{module_id}/bind with {"verify_code": ...}: a right code gets a fresh random secret
and crypt key, a wrong one 401. Usage: hub_bind.py PORT VERIFY_CODE CERT_FILE KEY_FILE
"""
import http.server, json, re, secrets, ssl, sys

PORT, VERIFY_CODE, CERT, KEY = sys.argv[1:5]


class Handler(http.server.BaseHTTPRequestHandler):
    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        if not re.fullmatch(r"/modules/[^/]+/bind", self.path):
            status, rsp = 404, {"error": "no such path"}
        elif body.get("verify_code") != VERIFY_CODE:
            status, rsp = 401, {"error": "wrong verify code"}
        else:
            status, rsp = 200, {"secret": secrets.token_hex(16), "crypt_key": secrets.token_hex(16)}
        data = json.dumps(rsp).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


server = http.server.ThreadingHTTPServer(("localhost", int(PORT)), Handler)
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(CERT, KEY)
server.socket = context.wrap_socket(server.socket, server_side=True)
server.serve_forever()
