#!/usr/bin/env python3
"""Stand-in for the node's edge security daemon, for tests and the example: HTTP on a Unix socket.

Binds modules by their verify code and issues random tokens with an expiry; refuses (401) an
unknown or expired Authorization; serves a node certificate and the CA made with openssl;
encrypts (AES-256-CBC through openssl) and digests, verifies and signs (HMAC-SHA256) with keys of
its own. Usage: edge_daemon.py SOCKET VERIFY_CODE CERT_DIR [TOKEN_TTL_SECONDS]
"""
import base64, hashlib, hmac, http.server, json, os, re, secrets, socketserver, subprocess, sys, time

SOCKET, VERIFY_CODE, CERT_DIR = sys.argv[1:4]
TTL_MS = int(sys.argv[4] if len(sys.argv) > 4 else 3600) * 1000
AES_KEY, SIGN_KEY = secrets.token_bytes(32), secrets.token_bytes(32)
tokens = {}  # token -> expiry, epoch ms


def now_ms():
    return int(time.time() * 1000)


def new_token():
    token = secrets.token_hex(16)
    tokens[token] = now_ms() + TTL_MS
    return {"token": token, "expires_at": tokens[token]}


def read(name):
    with open(os.path.join(CERT_DIR, name)) as f:
        return f.read()


def aes(args, data):
    return subprocess.run(["openssl", "enc", "-aes-256-cbc", "-K", AES_KEY.hex()] + args, input=data,
                          capture_output=True, check=True).stdout


def encrypt(body):
    iv = secrets.token_bytes(16)
    return {"cipher_text": base64.b64encode(iv + aes(["-iv", iv.hex()], body["plain_text"].encode())).decode()}


def decrypt(body):
    raw = base64.b64decode(body["cipher_text"])
    return {"plain_text": aes(["-d", "-iv", raw[:16].hex()], raw[16:]).decode()}


def sign(data):
    return hmac.new(SIGN_KEY, data.encode(), hashlib.sha256).hexdigest()


def certs(_):
    end = subprocess.run(["openssl", "x509", "-enddate", "-noout", "-in", os.path.join(CERT_DIR, "node.pem")],
                         capture_output=True, text=True, check=True).stdout.strip().split("=", 1)[1]
    return {"certs": [{"certificate": read("node.pem"), "private_key": read("node.key"), "expires_at": end}]}


def device_sign(_):
    timestamp = now_ms()
    return {"timestamp": timestamp, "signature": sign(str(timestamp))}


MODULE_ROUTES = {
    ("GET", "certs"): certs,
    ("GET", "trust-certs"): lambda _: {"trust_certs": [read("ca.pem")]},
    ("POST", "encrypt"): encrypt,
    ("POST", "decrypt"): decrypt,
    ("GET", "cloud-token"): lambda _: {"token": secrets.token_urlsafe(32), "expires_at": now_ms() + TTL_MS},
    ("POST", "digest"): lambda body: {"signature": sign(body["data"])},
    ("POST", "verify"): lambda body: {"result": hmac.compare_digest(sign(body["data"]), body["signature"])},
}


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        self.route()

    def do_POST(self):
        self.route()

    def route(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = json.loads(self.rfile.read(length) or b"{}")
        module = re.fullmatch(r"/v2/modules/[^/]+/([a-z-]+)", self.path)
        action = module.group(1) if module else self.path
        if (self.command, action) == ("POST", "bind"):
            if body.get("verify_code") != VERIFY_CODE:
                return self.reply(403, {"error": "wrong verify code"})
            return self.reply(200, new_token())
        auth = self.headers.get("Authorization")
        if tokens.get(auth, 0) < now_ms():
            return self.reply(401, {"error": "unknown or expired token"})
        if (self.command, action) == ("GET", "sign"):
            del tokens[auth]
            return self.reply(200, new_token())
        if (self.command, action) == ("GET", "/v2/device/sign"):
            return self.reply(200, device_sign(body))
        handler = MODULE_ROUTES.get((self.command, action))
        if handler is None:
            return self.reply(404, {"error": "no such path"})
        try:
            self.reply(200, handler(body))
        except (KeyError, ValueError, subprocess.CalledProcessError) as e:
            self.reply(400, {"error": str(e)})

    def reply(self, status, obj):
        data = json.dumps(obj).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def address_string(self):
        return "unix"


class Server(socketserver.ThreadingMixIn, socketserver.UnixStreamServer):
    daemon_threads = True


if os.path.exists(SOCKET):
    os.remove(SOCKET)
Server(SOCKET, Handler).serve_forever()
