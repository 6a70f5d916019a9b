#!/usr/bin/env python3
"""Local stand-in for the Turso cloud, for tests and runs; it is not the real service.

It speaks the part of Turso's HTTP pipeline API (Hrana over HTTP v2) that the app's
TursoSyncManager uses: POST /v2/pipeline with "Authorization: Bearer <token>", "execute" requests
whose SQL takes positional args, and "close". The SQL really runs on a SQLite file.

Start it (port 0 picks a free port; it binds 127.0.0.1 only):

    python3 stubs/turso_server.py --port 8080 --db /tmp/turso.db --token SECRET

When ready it prints one line, "LISTENING <port>". Point the settings row's tursoSyncUrl at
http://127.0.0.1:<port> and its tursoAuthToken at SECRET.
"""
import argparse
import base64
import json
import sqlite3
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def from_hrana(value):
    kind = value.get("type")
    if kind == "null":
        return None
    if kind == "integer":
        return int(value["value"])
    if kind == "float":
        return float(value["value"])
    if kind == "blob":
        return base64.b64decode(value["base64"])
    return str(value["value"])


def to_hrana(value):
    if value is None:
        return {"type": "null"}
    if isinstance(value, int):
        return {"type": "integer", "value": str(value)}
    if isinstance(value, float):
        return {"type": "float", "value": value}
    if isinstance(value, bytes):
        return {"type": "blob", "base64": base64.b64encode(value).decode()}
    return {"type": "text", "value": value}


def execute(conn, stmt):
    cursor = conn.execute(stmt["sql"], [from_hrana(a) for a in stmt.get("args", [])])
    cols = [{"name": d[0], "decltype": None} for d in cursor.description or []]
    rows = [[to_hrana(v) for v in row] for row in cursor.fetchall()]
    return {
        "cols": cols,
        "rows": rows,
        "affected_row_count": max(cursor.rowcount, 0),
        "last_insert_rowid": str(cursor.lastrowid) if cursor.lastrowid else None,
    }


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if self.path != "/v2/pipeline":
            return self.reply(404, {"message": "not found"})
        if self.headers.get("Authorization") != "Bearer " + self.server.token:
            return self.reply(401, {"message": "Unauthorized"})
        try:
            requests = json.loads(body)["requests"]
        except (ValueError, KeyError, TypeError):
            return self.reply(400, {"message": "bad pipeline request"})
        results = []
        conn = sqlite3.connect(self.server.db_path, timeout=30)
        try:
            for request in requests:
                kind = request.get("type")
                try:
                    if kind == "execute":
                        response = {"type": "execute", "result": execute(conn, request["stmt"])}
                    elif kind == "close":
                        response = {"type": "close"}
                    else:
                        raise ValueError("unsupported request type: %s" % kind)
                    results.append({"type": "ok", "response": response})
                except Exception as e:  # a failing statement fails only its own slot
                    results.append({"type": "error", "error": {"message": str(e)}})
            conn.commit()
        finally:
            conn.close()
        self.reply(200, {"baton": None, "base_url": None, "results": results})

    def do_GET(self):
        self.reply(404, {"message": "not found"})


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--db", required=True, help="SQLite file that holds the cloud tables")
    parser.add_argument("--token", required=True, help="bearer token clients must send")
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.db_path, server.token = args.db, args.token
    print("LISTENING %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
