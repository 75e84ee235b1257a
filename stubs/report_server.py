#!/usr/bin/env python3
# Stand-in for the push service's report server: it takes the action reports that
# service.ServiceInterface posts, prints each body on one line and answers 200.
# Standard library only; it listens on 127.0.0.1 at the port of the manifest's
# "report_url" meta-data and runs until stopped.
import http.server

PORT = 8765


class ReportHandler(http.server.BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        print(body.decode("utf-8", "replace").replace("\n", " "), flush=True)
        self.send_response(200)
        self.send_header("Content-Length", "0")
        self.end_headers()

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    http.server.HTTPServer(("127.0.0.1", PORT), ReportHandler).serve_forever()
